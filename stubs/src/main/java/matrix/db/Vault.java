// Stand-in for the platform kernel's vault (the platform itself cannot be had here); it has one.
package matrix.db;

public class Vault {

    public Vault(String name) {
    }
}
