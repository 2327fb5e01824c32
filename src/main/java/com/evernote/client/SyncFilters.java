package com.evernote.client;

import androidx.annotation.NonNull;

import app.model2.SyncChunkFilter;

import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;

import java.util.HashSet;

public class SyncFilters {
    /**
     * These filters are built once when the class loads.
     */
    private static final SyncChunkFilter defaultFilter = new SyncChunkFilter();
    private static final SyncChunkFilter fullFilter;
    static {
        defaultFilter.setIncludeNotes(true);
        defaultFilter.setIncludeNoteAttributes(true);
        defaultFilter.setIncludeNoteResources(true);
        defaultFilter.setIncludeNotebooks(true);
        defaultFilter.setIncludeTags(true);
        defaultFilter.setIncludeSearches(true);
        // The default filter omits resources and expunged items; the full filter includes both.
        defaultFilter.setIncludeResources(false);
        defaultFilter.setIncludeLinkedNotebooks(true);
        defaultFilter.setIncludeExpunged(false);
        defaultFilter.setIncludeNoteApplicationDataFullMap(true);
        defaultFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        defaultFilter.setIncludePreferences(true);
        defaultFilter.setIncludeSharedNotes(true);
        // VelviTra inclusion is read from the active account whenever the default or full filter
        // is returned.

        fullFilter = new SyncChunkFilter();
        fullFilter.setIncludeNotes(true);
        fullFilter.setIncludeNoteAttributes(true);
        fullFilter.setIncludeNoteResources(true);
        fullFilter.setIncludeNotebooks(true);
        fullFilter.setIncludeTags(true);
        fullFilter.setIncludeSearches(true);
        fullFilter.setIncludeResources(true);
        fullFilter.setIncludeLinkedNotebooks(true);
        fullFilter.setIncludeExpunged(true);
        fullFilter.setIncludeNoteApplicationDataFullMap(true);
        fullFilter.setIncludeNoteResourceApplicationDataFullMap(false);
        fullFilter.setIncludePreferences(true);
        fullFilter.setIncludeSharedNotes(true);
    }

    /**
     * Base for the per-notebook and per-workspace filters: no tags, searches, resources or linked
     * notebooks. Expunged and VelviTra flags are left at their SyncChunkFilter defaults.
     */
    private static SyncChunkFilter createMinimalFilter() {
        SyncChunkFilter filter = new SyncChunkFilter();
        filter.setIncludeNotes(true);
        filter.setIncludeNoteAttributes(true);
        filter.setIncludeNoteResources(true);
        filter.setIncludeNotebooks(true);
        filter.setIncludeTags(false);
        filter.setIncludeSearches(false);
        filter.setIncludeResources(false);
        filter.setIncludeLinkedNotebooks(false);
        filter.setIncludeNoteApplicationDataFullMap(true);
        filter.setIncludeNoteResourceApplicationDataFullMap(false);
        filter.setIncludePreferences(false);
        filter.setIncludeSharedNotes(true);
        return filter;
    }

    public static SyncChunkFilter getFullWorkspaceFilter(@NonNull Account2 account) {
        // Builds a separate instance per call, so each holder keeps the workspace setting for its
        // own account. Workspace filters leave out searches, linked notebooks and preferences.
        SyncChunkFilter filter = createMinimalFilter();
        filter.setIncludeTags(true);
        filter.setIncludeResources(true);
        filter.setIncludeExpunged(true);
        filter.setIncludeWorkspacesContent(true);
        filter.setIncludeWorkspaces(AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.WORKSPACES, account));

        return filter;
    }

    public static SyncChunkFilter getWorkspaceFilter(@NonNull Account2 account) {
        // A separate instance per call, as in getFullWorkspaceFilter.
        SyncChunkFilter filter = createMinimalFilter();
        filter.setIncludeTags(true);
        filter.setIncludeExpunged(false);
        filter.setIncludeWorkspacesContent(true);
        filter.setIncludeWorkspaces(AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.WORKSPACES, account));

        return filter;
    }

    /**
     * Return a SyncFilter with all content to download, including resources and expunged items.
     */
    public static SyncChunkFilter getFullFilter() {
        // The returned filters are shared static instances, so callers must not modify them.
        fullFilter.setIncludeVelviTraNotebook(AccountUtils.accountManager().getAccount().getAccountInfo().isVelviTraEnabled());
        return fullFilter;
    }

    public static SyncChunkFilter getDefaultFilter() {
        defaultFilter.setIncludeVelviTraNotebook(AccountUtils.accountManager().getAccount().getAccountInfo().isVelviTraEnabled());
        return defaultFilter;
    }

    /**
     * Create a minimal filter limited to the given notebook.
     */
    public static SyncChunkFilter createNotebookFilter(String guid) {
        SyncChunkFilter filter = createMinimalFilter();
        HashSet<String> guids = new HashSet<>(1);
        guids.add(guid);
        filter.setNotebookGuids(guids);
        // The notebook filter also pulls workspace content.
        filter.setIncludeWorkspacesContent(true);
        return filter;
    }

    /**
     * Create a minimal filter limited to the given workspace.
     */
    public static SyncChunkFilter createWorkspaceFilter(String guid) {
        SyncChunkFilter filter = createMinimalFilter();
        HashSet<String> guids = new HashSet<>(1);
        guids.add(guid);
        filter.setWorkspaceGuids(guids);
        // The workspace filter also pulls the workspaces themselves.
        filter.setIncludeWorkspaces(true);
        return filter;
    }
}
