// Stand-in for the PCL utilities' SSL store description: key store path (or app package + file
// name) and its password.
package com.alnolix.pclutilities;

public class SslObject {
    private final String path;
    private final String packageName;
    private final String name;
    private final String password;

    public SslObject(String path, String packageName, String name, String password) {
        this.path = path;
        this.packageName = packageName;
        this.name = name;
        this.password = password;
    }

    public String getPath() {
        return path;
    }

    public String getPackage() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
