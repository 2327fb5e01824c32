package workspace;

import java.io.Serializable;

/**
 * What the user may not do to a workspace: each flag set forbids one kind of change. A new object
 * forbids nothing. Serializable, as a workspace travels in parcels with it.
 */
public class WorkspaceRestrictions implements Serializable {

    private boolean noUpdateName;
    private boolean noUpdateDescription;
    private boolean noUpdateType;
    private boolean noCreateNotebooks;
    private boolean noManageShares;
    private boolean noCanMoveNotebook;

    public boolean isNoUpdateName() {
        return noUpdateName;
    }

    public void setNoUpdateName(boolean noUpdateName) {
        this.noUpdateName = noUpdateName;
    }

    public boolean isNoUpdateDescription() {
        return noUpdateDescription;
    }

    public void setNoUpdateDescription(boolean noUpdateDescription) {
        this.noUpdateDescription = noUpdateDescription;
    }

    public boolean isNoUpdateType() {
        return noUpdateType;
    }

    public void setNoUpdateType(boolean noUpdateType) {
        this.noUpdateType = noUpdateType;
    }

    public boolean isNoCreateNotebooks() {
        return noCreateNotebooks;
    }

    public void setNoCreateNotebooks(boolean noCreateNotebooks) {
        this.noCreateNotebooks = noCreateNotebooks;
    }

    public boolean isNoManageShares() {
        return noManageShares;
    }

    public void setNoManageShares(boolean noManageShares) {
        this.noManageShares = noManageShares;
    }

    public boolean isNoCanMoveNotebook() {
        return noCanMoveNotebook;
    }

    public void setNoCanMoveNotebook(boolean noCanMoveNotebook) {
        this.noCanMoveNotebook = noCanMoveNotebook;
    }
}
