// Stand-in for the platform kernel's database (the platform itself cannot be had here): one
// in-memory store of business objects, pages and host data, saved to the file named by the system
// property snapi.store (default target/standin-store.ser). Every new Context reads the file; the
// host data resource standin-host.properties fills a store that has no file yet.
package matrix.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import matrix.util.MatrixException;

public final class Store implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The fixed error code of each kind of kernel error. */
    public static final String NO_OBJECT = "1900068";
    public static final String OBJECT_EXISTS = "1900069";
    public static final String INVALID_NAME = "1500051";
    public static final String NO_STATE = "1600031";
    public static final String NO_PAGE = "1900070";
    public static final String NO_PERSON = "1900071";
    public static final String BAD_COMMAND = "1500001";
    public static final String NO_ACCESS = "1600052";

    private static final String INVALID_NAME_CHARACTERS = "@#$%^*?[]{}|<>";

    private static Store current;

    /** One business object; physicalid is the same value as id. */
    public static final class BusObj implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id, type, name, revision, policy, current, owner, organization, project;
        public long originated, modified;
        public final Map<String, String> attributes = new HashMap<>();
    }

    private final Map<String, BusObj> objects = new LinkedHashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    /** person -> Role.Organization.Project of the default security context */
    private final Map<String, String> securityContexts = new HashMap<>();
    private final Set<String> systemPersons = new HashSet<>();
    private final Map<String, String> typeParents = new HashMap<>();
    private final Map<String, List<String>> policyStates = new HashMap<>();

    public static MatrixException error(String code, String text) {
        return new MatrixException("Error: #" + code + ": " + text);
    }

    private static File file() {
        return new File(System.getProperty("snapi.store", "target/standin-store.ser"));
    }

    /** Reads the store file when it exists, else starts from the host data. */
    public static synchronized void reload() {
        File f = file();
        if (f.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                current = (Store) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Cannot read the store file " + f, e);
            }
        } else {
            current = fromHostData();
        }
    }

    static synchronized void save() {
        File f = file();
        if (f.getAbsoluteFile().getParentFile() != null) {
            f.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(store());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the store file " + f, e);
        }
    }

    private static Store store() {
        if (current == null) {
            reload();
        }
        return current;
    }

    private static Store fromHostData() {
        Store s = new Store();
        Properties host = new Properties();
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream("standin-host.properties")) {
            host.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the host data", e);
        }
        for (String key : host.stringPropertyNames()) {
            String value = host.getProperty(key);
            String name = key.substring(key.indexOf('.') + 1);
            if (key.startsWith("person.")) {
                s.securityContexts.put(name, value);
            } else if (key.startsWith("system.")) {
                s.systemPersons.addAll(Arrays.asList(value.split(",")));
            } else if (key.startsWith("parent.")) {
                s.typeParents.put(name, value);
            } else if (key.startsWith("policy.")) {
                s.policyStates.put(name, Arrays.asList(value.split(",")));
            } else if (key.startsWith("page.")) {
                s.pages.put(name, value);
            }
        }
        return s;
    }

    // ---------------------------------------------------------------- persons and types

    public static synchronized boolean isPerson(String person) {
        return store().securityContexts.containsKey(person);
    }

    /** The person's default security context, Role.Organization.Project. */
    public static synchronized String securityContext(String person) throws MatrixException {
        String sc = store().securityContexts.get(person);
        if (sc == null) {
            throw error(NO_PERSON, "person '" + person + "' does not exist");
        }
        return sc;
    }

    public static synchronized boolean isSystem(String person) throws MatrixException {
        securityContext(person);
        return store().systemPersons.contains(person);
    }

    public static synchronized String parentType(String type) {
        return store().typeParents.get(type);
    }

    // ---------------------------------------------------------------- business objects

    public static synchronized List<BusObj> objects() {
        return new ArrayList<>(store().objects.values());
    }

    public static synchronized BusObj find(String type, String name, String revision) {
        for (BusObj o : store().objects.values()) {
            if (o.type.equals(type) && o.name.equals(name) && o.revision.equals(revision)) {
                return o;
            }
        }
        return null;
    }

    public static synchronized BusObj object(String id) throws MatrixException {
        BusObj o = id == null ? null : store().objects.get(id);
        if (o == null) {
            throw error(NO_OBJECT, "business object '" + id + "' does not exist");
        }
        return o;
    }

    public static String select(BusObj o, String selectable) throws MatrixException {
        // Only these selectables are known here, so others such as policy, originated or modified
        // raise BAD_COMMAND even though this object keeps them, whereas the platform answers them.
        switch (selectable) {
        case "id":
        case "physicalid":
            return o.id;
        case "type":
            return o.type;
        case "name":
            return o.name;
        case "revision":
            return o.revision;
        case "owner":
            return o.owner;
        case "organization":
            return o.organization;
        case "project":
            return o.project;
        case "current":
            return o.current == null ? "" : o.current;
        case "exists":
            return "TRUE";
        default:
            if (selectable.startsWith("attribute[") && selectable.endsWith("]")) {
                String value = o.attributes.get(selectable.substring(10, selectable.length() - 1));
                return value == null ? "" : value;
            }
            throw error(BAD_COMMAND, "invalid selectable '" + selectable + "'");
        }
    }

    /**
     * Creating needs no create access here, and an unknown type or policy is accepted, whereas the
     * platform refuses an unknown type or policy.
     */
    public static synchronized String create(Context ctx, String type, String name, String revision, String policy) throws MatrixException {
        StringBuilder invalid = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (INVALID_NAME_CHARACTERS.indexOf(c) >= 0 && invalid.indexOf(String.valueOf(c)) < 0) {
                invalid.append(c);
            }
        }
        if (invalid.length() > 0) {
            throw error(INVALID_NAME, "name '" + name + "' has invalid character(s): '" + invalid + "'");
        }
        if (find(type, name, revision) != null) {
            throw error(OBJECT_EXISTS, "business object '" + type + "' '" + name + "' '" + revision + "' already exists");
        }
        BusObj o = new BusObj();
        // Ids here are 32 upper-case hex digits, and physicalid gives the same value, whereas the
        // platform gives an object an id and a physicalid of different forms.
        o.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        o.type = type;
        o.name = name;
        o.revision = revision;
        o.policy = policy;
        List<String> states = store().policyStates.get(policy);
        o.current = states == null ? null : states.get(0);
        o.owner = ctx.getUser();
        String role = ctx.getRole() == null ? "" : ctx.getRole().replace("ctx::", "");
        String[] sc = role.split("\\.");
        if (sc.length != 3) {
            sc = securityContext(o.owner).split("\\.");
        }
        o.organization = sc[1];
        o.project = sc[2];
        o.originated = o.modified = System.currentTimeMillis();
        store().objects.put(o.id, o);
        ctx.changed();
        return o.id;
    }

    public static synchronized void setAttributes(Context ctx, String id, Map<String, String> attributes) throws MatrixException {
        BusObj o = object(id);
        checkAccess(ctx, o, "modify");
        o.attributes.putAll(attributes);
        touch(ctx, o);
    }

    public static synchronized void rename(Context ctx, String id, String name) throws MatrixException {
        BusObj o = object(id);
        checkAccess(ctx, o, "changename");
        o.name = name;
        touch(ctx, o);
    }

    public static synchronized void setOrganizationAndProject(Context ctx, String id, String organization, String project) throws MatrixException {
        BusObj o = object(id);
        checkAccess(ctx, o, "modify");
        o.organization = organization;
        o.project = project;
        touch(ctx, o);
    }

    /**
     * The state can jump any number of steps in one call here, and needs only promote or demote
     * access, whereas the platform's promote and demote move one state at a time and check that
     * state's conditions.
     */
    public static synchronized void setState(Context ctx, String id, String state) throws MatrixException {
        BusObj o = object(id);
        List<String> states = store().policyStates.get(o.policy);
        if (states == null || !states.contains(state)) {
            throw error(NO_STATE, "state '" + state + "' is not in policy '" + o.policy + "'");
        }
        int from = states.indexOf(o.current), to = states.indexOf(state);
        if (to != from) {
            checkAccess(ctx, o, to > from ? "promote" : "demote");
        }
        o.current = state;
        touch(ctx, o);
    }

    public static synchronized void delete(Context ctx, String id) throws MatrixException {
        checkAccess(ctx, object(id), "delete");
        store().objects.remove(id);
        ctx.changed();
    }

    private static void touch(Context ctx, BusObj o) {
        o.modified = System.currentTimeMillis();
        ctx.changed();
    }

    /** The kernel refuses a change by the rule of hasAccess. */
    private static void checkAccess(Context ctx, BusObj o, String access) throws MatrixException {
        if (!hasAccess(ctx, o.id, access)) {
            throw error(NO_ACCESS, "no " + access + " access to business object '" + o.type + "' '" + o.name + "' '" + o.revision + "' for '" + ctx.getUser() + "'");
        }
    }

    /**
     * read and show for everyone; modify, delete and changename for the owner or a system person;
     * promote and demote for them when the policy has a state after, or before, the current one.
     */
    public static synchronized boolean hasAccess(Context ctx, String id, String access) throws MatrixException {
        BusObj o = object(id);
        // Read and show are granted here without any check, whereas the platform grants every
        // access, these included, by the rules of the object's policy in its current state.
        if ("read".equals(access) || "show".equals(access)) {
            return true;
        }
        boolean ownerOrSystem = o.owner.equals(ctx.getUser()) || isSystem(ctx.getUser());
        List<String> states = store().policyStates.get(o.policy);
        int at = states == null ? -1 : states.indexOf(o.current);
        switch (access) {
        case "modify":
        case "delete":
        case "changename":
            return ownerOrSystem;
        case "promote":
            return ownerOrSystem && at >= 0 && at < states.size() - 1;
        case "demote":
            return ownerOrSystem && at > 0;
        default:
            return false;
        }
    }

    // ---------------------------------------------------------------- pages

    public static synchronized String page(String name) throws MatrixException {
        String content = store().pages.get(name);
        if (content == null) {
            throw error(NO_PAGE, "page '" + name + "' does not exist");
        }
        return content;
    }

    public static synchronized void copyPage(Context ctx, String from, String to) throws MatrixException {
        String content = page(from);
        if (store().pages.containsKey(to)) {
            throw error(OBJECT_EXISTS, "page '" + to + "' already exists");
        }
        store().pages.put(to, content);
        ctx.changed();
    }

    public static synchronized void setPage(Context ctx, String name, String content) throws MatrixException {
        page(name);
        store().pages.put(name, content);
        ctx.changed();
    }
}
