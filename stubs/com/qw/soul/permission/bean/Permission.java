// Stand-in for the SoulPermission library's permission bean: one permission's name.
package com.qw.soul.permission.bean;

public class Permission {

    public final String permissionName;

    public Permission(String permissionName) {
        this.permissionName = permissionName;
    }
}
