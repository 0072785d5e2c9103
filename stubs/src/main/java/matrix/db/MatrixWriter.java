// Stand-in for the platform kernel's session writer (the platform itself cannot be had here): it
// writes to standard output, and closing it only flushes.
package matrix.db;

import java.io.Writer;

public class MatrixWriter extends Writer {

    public MatrixWriter(Context context) {
    }

    @Override
    public void write(char[] buffer, int offset, int length) {
        System.out.print(new String(buffer, offset, length));
    }

    @Override
    public void flush() {
        System.out.flush();
    }

    @Override
    public void close() {
        flush();
    }
}
