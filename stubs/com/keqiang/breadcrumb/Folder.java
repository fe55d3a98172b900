// Stand-in for the keqiang breadcrumb library: one folder of the path.
package com.keqiang.breadcrumb;

public class Folder {
    private final String id;
    private final String name;

    public Folder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
