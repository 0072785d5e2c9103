// Stand-in for the platform kernel's session (the platform itself cannot be had here): a person,
// a role, a locale and a transaction depth over the stand-in Store.
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import matrix.util.MatrixException;

public class Context {

    private String user;
    private String role;
    private final Locale locale;
    private int depth;
    private final Deque<String[]> pushed = new ArrayDeque<>();

    /** A new session reads the store file. */
    public Context(String user, String role, Locale locale) {
        this.user = user;
        this.role = role == null ? "" : role;
        this.locale = locale == null ? Locale.getDefault() : locale;
        Store.reload();
    }

    public String getUser() {
        return user;
    }

    public String getRole() {
        return role;
    }

    public Locale getLocale() {
        return locale;
    }

    /** The tenant is system property snapi.tenant; unset means no tenant. */
    public String getTenant() {
        return System.getProperty("snapi.tenant");
    }

    public void resetRole(String role) throws MatrixException {
        this.role = role;
    }

    public void resetContext(String user, String password, String vault) throws MatrixException {
        Store.securityContext(user);
        this.user = user;
        this.role = "";
    }

    /** Transactions nest by count. */
    public void start(boolean update) throws MatrixException {
        depth++;
    }

    /** The outermost commit writes the store file. */
    public void commit() throws MatrixException {
        if (depth > 0 && --depth == 0) {
            Store.save();
        }
    }

    /** An abort at any depth ends all transactions and drops the uncommitted changes. */
    public void abort() throws MatrixException {
        depth = 0;
        Store.reload();
    }

    public void close() throws MatrixException {
    }

    public void shutdown() throws MatrixException {
    }

    /** Runs as another person until pop. */
    public void push(String person) {
        pushed.push(new String[] { user, role });
        user = person;
        role = "";
    }

    public void pop() {
        String[] previous = pushed.pop();
        user = previous[0];
        role = previous[1];
    }

    /** A change made outside any transaction is written at once. */
    void changed() {
        if (depth == 0) {
            Store.save();
        }
    }
}
