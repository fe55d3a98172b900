// Stand-in for the keqiang breadcrumb library: told of the folder now current.
package com.keqiang.breadcrumb;

public interface FolderChangeListener {
    void onChange(Folder folder);
}
