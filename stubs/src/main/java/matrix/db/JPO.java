// Stand-in for the platform kernel's program runner (the platform itself cannot be had here): a
// program is the class <program>_mxJPO, built with (context, initArgs), whose method takes
// (context, args). Arguments are packed by Java serialization.
package matrix.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;

import matrix.util.MatrixException;

public class JPO {

    public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args, Class<?> returnType) throws MatrixException {
        try {
            // Programs are found here as classes through the thread's context class loader and run
            // in this JVM, whereas the platform runs JPO programs that are stored in its database.
            Class<?> jpo = Class.forName(program + "_mxJPO", true, Thread.currentThread().getContextClassLoader());
            Object instance = jpo.getConstructor(Context.class, String[].class).newInstance(context, initArgs);
            return returnType.cast(jpo.getMethod(method, Context.class, String[].class).invoke(instance, context, args));
        } catch (InvocationTargetException e) {
            throw new MatrixException(String.valueOf(e.getCause()));
        } catch (ReflectiveOperationException e) {
            throw new MatrixException("Cannot run program " + program + "." + method + ": " + e);
        }
    }

    public static String[] packArgs(Object args) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(args);
        }
        return new String[] { Base64.getEncoder().encodeToString(bytes.toByteArray()) };
    }

    public static Object unpackArgs(String[] args) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(args[0])))) {
            return in.readObject();
        }
    }
}
