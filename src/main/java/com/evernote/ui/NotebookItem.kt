/*
 * Holds one notebook's display data as an immutable, parcelable value so it can be passed between
 * Android components. Two secondary constructors map a NotebookModel or a
 * NotebookQueries.NotebookState onto the primary constructor, filling defaults for missing values.
 * The primary constructor is the single place every field is assigned. writeToParcel and
 * CREATOR.createFromParcel must write and read the eleven fields in the same order and with the
 * same encodings, because a Parcel carries no field names. equals and hashCode both use all eleven
 * fields, so two items built from the same data behave as one in sets, maps and diffs.
 */
package com.evernote.ui

import android.os.Parcel
import android.os.Parcelable
import com.evernote.ui.notebook.NotebookQueries
import app.image.LockState
import app.model3.NotebookModel

class NotebookItem : Parcelable {
    val isBusiness: Boolean
    val guid: String?
    val remoteGuid: String?
    val isRemote: Boolean
    val name: String?
    val isWorkspaceGuid: Boolean
    val noteCount: Int
    val notebookRestrictions: Int
    val notebookItemSelectionType: ItemState
    val isCooperationSpace: Boolean
    val locked: Int

    /**
     * Builds an item from a NotebookModel. A null isRemote becomes false, and a null noteCount or
     * permissions becomes 0. The permissions value is stored as notebookRestrictions.
     * isCooperationSpace is always false, and locked takes the primary constructor's default
     * NO_LOCK value.
     */
    constructor(model: NotebookModel, isBusiness: Boolean, isWorkspaceGuid: Boolean, itemSelectionType: ItemState)
            : this(
            isBusiness,
            model.guid,
            model.remoteGuid,
            model.isRemote ?: false,
            model.name,
            isWorkspaceGuid,
            model.noteCount ?: 0,
            model.permissions ?: 0,
            itemSelectionType,
            false
    )

    /**
     * A NotebookItem can be constructed to hold information about a NotebookState.
     * @param state a NotebookState object that includes required state information of a notebook
     * @param isWorkspaceGuid whether this notebook belongs to a workspace
     * @param noteCount the number of notes within a notebook
     * @param itemSelectionType notebook's selection type
     */
    constructor(state: NotebookQueries.NotebookState, isWorkspaceGuid: Boolean, noteCount: Int, itemSelectionType: ItemState)
            : this(
            state.isBusiness,
            if (state.guid != null) state.guid else state.linkedGuid,
            state.linkedGuid,
            state.isLinked,
            state.name,
            isWorkspaceGuid,
            noteCount,
            state.restrictions,
            itemSelectionType,
            false,
            state.lockState
    )

    /**
     * A NotebookItem can be constructed from the specified values.
     * @param isBusiness whether this notebook belongs to a business
     * @param guid notebook's guid
     * @param remoteGuid notebook's remote guid
     * @param isRemote whether this notebook is remote
     * @param name notebook's name
     * @param isWorkspaceGuid whether this notebook belongs to a workspace
     * @param noteCount the size of notes within a notebook
     * @param notebookRestrictions notebook's restrictions attributes
     * @param notebookItemSelectionType notebook's selection type
     * @param isCooperationSpace is the notebook from Cooperation
     * @param locked notebook's lock state
     */
    constructor(
            isBusiness: Boolean,
            guid: String?,
            remoteGuid: String?,
            isRemote: Boolean,
            name: String?,
            isWorkspaceGuid: Boolean,
            noteCount: Int,
            notebookRestrictions: Int,
            notebookItemSelectionType: ItemState,
            isCooperationSpace: Boolean,
            locked: Int = LockState.NO_LOCK.value
    ) {
        // Every field is assigned here and nowhere else, and both secondary constructors delegate
        // to this one. A new field therefore needs a parameter here plus matching lines in
        // writeToParcel, createFromParcel, equals, hashCode and toString.
        this.isBusiness = isBusiness
        this.guid = guid
        this.remoteGuid = remoteGuid
        this.isRemote = isRemote
        this.name = name
        this.isWorkspaceGuid = isWorkspaceGuid
        this.noteCount = noteCount
        this.notebookRestrictions = notebookRestrictions
        this.notebookItemSelectionType = notebookItemSelectionType
        this.isCooperationSpace = isCooperationSpace
        this.locked = locked
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are written as the ints 1 or 0, and createFromParcel treats only 1 as true. The
        // order of these writes is the wire format and must stay in step with the reads in
        // createFromParcel.
        out.writeInt(if (isBusiness) 1 else 0)
        out.writeString(guid)
        out.writeString(remoteGuid)
        out.writeInt(if (isRemote) 1 else 0)
        out.writeString(name)
        out.writeInt(if (isWorkspaceGuid) 1 else 0)
        out.writeInt(noteCount)
        out.writeInt(notebookRestrictions)
        // The selection type is sent as the name of its enum constant, and createFromParcel turns
        // it back with ItemState.valueOf. It round-trips only while that constant keeps its name.
        out.writeString(notebookItemSelectionType.name)
        out.writeInt(if (isCooperationSpace) 1 else 0)
        out.writeInt(locked)
    }

    /**
     * Compares the fields in declaration order and stops at the first difference. All eleven
     * fields take part, the same set hashCode uses, so equal items always produce equal hash
     * codes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotebookItem) return false

        if (isBusiness != other.isBusiness) return false
        if (guid != other.guid) return false
        if (remoteGuid != other.remoteGuid) return false
        if (isRemote != other.isRemote) return false
        if (name != other.name) return false
        if (isWorkspaceGuid != other.isWorkspaceGuid) return false
        if (noteCount != other.noteCount) return false
        if (notebookRestrictions != other.notebookRestrictions) return false
        if (notebookItemSelectionType != other.notebookItemSelectionType) return false
        if (isCooperationSpace != other.isCooperationSpace) return false
        if (locked != other.locked) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash, with null
        // strings and false booleans adding 0. For example, isBusiness = true starts at 1, and a
        // null guid then gives 31 * 1 + 0 = 31. Int overflow simply wraps around.
        var result = if (isBusiness) 1 else 0
        result = 31 * result + (guid?.hashCode() ?: 0)
        result = 31 * result + (remoteGuid?.hashCode() ?: 0)
        result = 31 * result + (if (isRemote) 1 else 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (if (isWorkspaceGuid) 1 else 0)
        result = 31 * result + noteCount
        result = 31 * result + notebookRestrictions
        result = 31 * result + notebookItemSelectionType.hashCode()
        result = 31 * result + (if (isCooperationSpace) 1 else 0)
        result = 31 * result + locked
        return result
    }

    override fun toString(): String {
        return "NotebookItem(isBusiness=$isBusiness, guid=$guid, remoteGuid=$remoteGuid, isRemote=$isRemote, name=$name, isWorkspaceGuid=$isWorkspaceGuid, noteCount=$noteCount, notebookRestrictions=$notebookRestrictions, notebookItemSelectionType=$notebookItemSelectionType, isCooperationSpace=$isCooperationSpace, locked=$locked)"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NotebookItem> = object : Parcelable.Creator<NotebookItem> {
            // Reads the fields back in exactly the order writeToParcel wrote them; reading one out
            // of order would shift every value that follows.
            override fun createFromParcel(source: Parcel): NotebookItem {
                val isBusiness = 1 == source.readInt()
                val guid = source.readString()
                val remoteGuid = source.readString()
                val isRemote = 1 == source.readInt()
                val name = source.readString()
                val isWorkspaceGuid = 1 == source.readInt()
                val noteCount = source.readInt()
                val notebookRestrictions = source.readInt()
                val stringState = source.readString()
                // The !! and valueOf need a non-null name that matches an ItemState constant.
                // writeToParcel supplies this from the non-null notebookItemSelectionType.
                val notebookItemSelectionType = ItemState.valueOf(stringState!!)
                val isCooperationSpace = 1 == source.readInt()
                val locked = source.readInt()
                return NotebookItem(
                        isBusiness,
                        guid,
                        remoteGuid,
                        isRemote,
                        name,
                        isWorkspaceGuid,
                        noteCount,
                        notebookRestrictions,
                        notebookItemSelectionType,
                        isCooperationSpace,
                        locked
                )
            }

            // Required by Parcelable.Creator for arrays of parcelled items; every slot starts as
            // null.
            override fun newArray(size: Int): Array<NotebookItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
