/*
 * Describes one runtime permission: its name, whether it is required (1) or optional (0), an
 * optional description and group name, and its grant result. The grant result stays
 * PackageManager.PERMISSION_DENIED until setGrantResult() stores the outcome.
 */
package kr.co.callalin.mdev.android.permission;

import android.content.pm.PackageManager;

public class NXPPermission {
    /**
     * 필수 퍼미션
     */
    public final static int PERMISSION_REQUIRED = 1;

    /**
     * 선택 퍼미션
     */
    public final static int PERMISSION_OPTIONAL = 0;

    private final String name;
    /**
     * Holds PERMISSION_REQUIRED or PERMISSION_OPTIONAL; the value is not checked, so any int
     * passes through.
     */
    private final int option;
    /**
     * Starts as denied, so a permission not yet requested reads as not granted.
     */
    private int grantResult = PackageManager.PERMISSION_DENIED;

    /**
     * Set only through setGroupName(); every constructor leaves it null.
     */
    private String groupName;
    private String description;

    /**
     * For Gson, so that the field defaults above apply to permissions read from JSON.
     */
    private NXPPermission() {
        // Chains to the one-argument constructor, giving a null name, the optional level and a
        // null description.
        this(null);
    }

    public NXPPermission(String name) {
        // The description is null.
        this(name, PERMISSION_OPTIONAL, null);
    }

    /**
     * The description stays null; name and option cannot change after construction.
     */
    public NXPPermission(String name, int option) {
        this(name, option, null);
    }

    public NXPPermission(String name, int option, String description) {
        super();
        this.name = name;
        this.description = description;
        this.option = option;
    }

    public String getDescription() {
        return description;
    }

    public int getGrantResult() {
        return grantResult;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getName() {
        return name;
    }

    public int getOption() {
        return option;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGrantResult(int grantResult) {
        this.grantResult = grantResult;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String toString() {
        return "NXPPermission["
                + "name: " + name + ", "
                + "groupName: " + groupName + ", "
                + "description: " + description + ", "
                + "option: " + option + ", "
                + "grantResult: " + grantResult + "]";
    }
}
