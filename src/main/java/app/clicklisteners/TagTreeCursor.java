package app.clicklisteners;

import android.database.Cursor;

import com.evernote.client.Account2;
import com.evernote.provider.TagUtil;
import com.evernote.ui.helper.TagNoteCountHelper;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps a tag cursor in one of two modes. It is either flat, with the row count set from outside,
 * or hierarchical, where a guid tree built from the cursor drives counts and positions. Columns
 * read: 0 id, 1 name, 2 guid, 3 parent guid, 4 sort order, 5 description.
 */
public class TagTreeCursor {
	/**
	 * A node in the parent-child tree of tags. It holds the tag guid, its
	 * position in the tag cursor and its children.
	 */
	static class TagNode {
		String guid;
		int position;
		List<TagNode> children;

		public TagNode(String guid, int pos) {
			this.guid = guid;
			this.position = pos;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("TTI: guid=").append(guid).append(" pos=").append(position).append(" children=");
			sb.append(this.children == null ? 0 : this.children.size());
			return sb.toString();
		}
	}

	protected static final Logger2 LOG = Logger2.forTag(TagTreeCursor.class.getSimpleName());

	private Cursor cursor = null;
	private TagTreeCursor parentTree;
	private TagTreeCursor pendingTree;

	private int rowCount = 0;
	private int selectedIndex = -1;
	private boolean hierarchical = false;
	/**
	 * While set, the row accessors throw NullPointerException. clearSelection and moveTo reset it.
	 */
	private boolean unsupported;
	private HashMap<String, TagNode> tagsByGuid = null; // map by tag guid
	private List<TagNode> allTags = null; // all top-level nodes
	private List<TagNode> visibleTags; // may be all top-level nodes or children
	private TagNode selectedTag; // currently selected node, if any
	private String filterText; // name filter applied to the loaded tree, if any
	private boolean filterBusiness = true; // whether business tags (type 3) pass the filter

	/**
	 * The type argument is ignored.
	 */
	public TagTreeCursor(int type) {
	}

	public void clearSelection() {
		// Closes and drops the parent tree, whereas promotePending replaces it.
		if (this.parentTree != null) {
			this.parentTree.close();
			this.parentTree = null;
		}
		this.unsupported = false;
		this.selectedIndex = -1;
	}

	@SuppressWarnings("null")
	private void buildTagTree() {
		long timeStart = System.currentTimeMillis();
		Cursor c = this.cursor;
		if (c != null) {
			// build tree by first pass, adding all tags to a map
			int count = c.getCount();
			// Single pass over the cursor. A child row may come before its parent row.
			HashMap<String, TagNode> byGuidMap = new HashMap<>(count);
			List<TagNode> allNodes = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				c.moveToPosition(i);
				String guid = c.getString(2);
				String parentGuid = c.getString(3);

				// build tag node with current position
				TagNode node = byGuidMap.get(guid);
				// A guid first seen as a parent already has a placeholder node; give it its real
				// position.
				if (node != null) {
					node.position = i;
				} else {
					node = new TagNode(guid, i);
					byGuidMap.put(guid, node);
				}

				// add node to parent
				if (parentGuid == null) {
					allNodes.add(node);
				} else {
					TagNode parent = byGuidMap.get(parentGuid);
					if (parent == null) {
						// create a temp parent node that will be updated later with its position
						parent = new TagNode(parentGuid, -1);
						byGuidMap.put(parentGuid, parent);
					}
					if (parent.children == null) {
						parent.children = new ArrayList<>(1);
					}
					parent.children.add(node);
				}
			}

			// With a null cursor these fields keep their previous values.
			this.allTags = allNodes;
			this.tagsByGuid = byGuidMap;
		}
		long timeEnd = System.currentTimeMillis();
		LOG.info("Time to build tag tree: " + (timeEnd - timeStart), null);
	}

	public void close() {
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}
		if (this.pendingTree != null) {
			this.pendingTree.close();
			this.pendingTree = null;
		}
		if (this.parentTree != null) {
			this.parentTree.close();
			this.parentTree = null;
		}
		this.selectedIndex = -1;
	}

	public int getChildCount() {
		if (this.hierarchical) {
			List<TagNode> children = null;
			if (this.unsupported) {
				throw new NullPointerException();
			}
			// At the top level a prior successful moveTo is required, because selectedIndex -1
			// cannot index visibleTags.
			if (this.parentTree == null) {
				// top-level so just use selected
				children = this.visibleTags.get(this.selectedIndex).children;
			} else {
				// use the last selected
				TagNode parent = this.tagsByGuid.get(this.getGuid());
				if (parent != null) {
					children = parent.children;
				}
			}
			if (children != null) {
				return children.size();
			}
		}
		return 0;
	}

	public int getCount() {
		if (this.hierarchical) {
			if (this.parentTree != null && this.selectedTag == null) {
				// when a parent tree exists and no selected tag defer to parent state
				return this.parentTree.getCount();
			} else {
				// first level
				return this.visibleTags == null ? 0 : this.visibleTags.size();
			}
		} else {
			return this.rowCount;
		}
	}

	public int getId() {
		if (this.unsupported) {
			throw new NullPointerException();
		}
		// Reads the row the cursor currently points at, so position it with moveTo first.
		return this.cursor.getInt(0);
	}

	public Cursor getCursor() {
		return this.cursor;
	}

	public String getGuid() {
		if (this.unsupported) {
			throw new NullPointerException();
		}
		return this.cursor.getString(2);
	}

	public String getName() {
		if (this.unsupported) {
			throw new NullPointerException();
		}
		return this.cursor.getString(1);
	}

	public int getSortOrder() {
		if (this.unsupported) {
			throw new NullPointerException();
		}
		return this.cursor.getInt(4);
	}

	public String getDescription() {
		if (this.unsupported) {
			throw new NullPointerException();
		}
		return this.cursor.getString(5);
	}

	public String getParentGuid() {
		Cursor c = this.cursor;
		if (c != null) {
			return c.getString(3);
		}
		return null;
	}

	public String getSelectedName() {
		if (this.selectedTag == null) {
			return null;
		} else {
			// Saves and restores the cursor position. If the move fails, the position is left as
			// it is and null is returned.
			int p = this.cursor.getPosition();
			String name = null;
			if (this.cursor.moveToPosition(this.selectedTag.position)) {
				name = this.cursor.getString(1);
				this.cursor.moveToPosition(p);
			}
			return name;
		}
	}

	/**
	 * Returns the entry of the tag with the given guid if it exists in the tree. The cursor
	 * is moved to the tag and back to its previous position.
	 */
	public TagNoteCountHelper.NotebookEntry getTagInfo(String guid) {
		if (guid == null || this.tagsByGuid == null) {
			return null;
		}
		TagNode info = this.tagsByGuid.get(guid);
		if (info == null) {
			return null;
		}
		Cursor c = this.cursor;
		if (c == null) {
			return null;
		}
		int p = c.getPosition();
		// The position is restored even if building the entry throws. A starting position of -1 is
		// not restored.
		if (c.moveToPosition(info.position)) {
			try {
				return new TagNoteCountHelper.NotebookEntry(getName(), getGuid(), getSortOrder(), getParentGuid());
			} finally {
				if (p >= 0)
					c.moveToPosition(p);
			}
		}
		return null;
	}

	/**
	 * Returns whether this tree is at the root/first level.
	 *
	 * @return True when at the root level.
	 */
	public boolean isRootLevel() {
		if (!this.hierarchical) {
			return true;
		} else {
			return this.selectedTag == null;
		}
	}

	public boolean isFirst() {
		if (this.hierarchical) {
			return this.selectedIndex == 0;
		}
		return this.cursor.isFirst();
	}

	public boolean isLast() {
		if (this.hierarchical) {
			// if the parent is set then we defer to its last
			if (this.parentTree != null && this.selectedTag == null) {
				return this.parentTree.isLast();
			}
			// An empty visibleTags with selectedIndex -1 also returns true, since 0 - 1 == -1.
			return this.visibleTags.size() - 1 == this.selectedIndex;
		}
		return this.cursor.isLast();
	}

	public boolean hasCursor() {
		return this.cursor != null;
	}

	/**
	 * The new tree is only staged in pendingTree and takes effect on promotePending. The query
	 * runs while holding the provider's monitor.
	 */
	public void loadChild(Account2 account, String descendantBranchGuid, boolean includeActiveNotes) throws Exception {
		TagUtil provider = account.getDataProvider();
		TagTreeCursor tree;
		synchronized (provider) {
			tree = provider.listTagsFiltered(descendantBranchGuid, 1, includeActiveNotes, false);
		}
		if (this.pendingTree != null && this.pendingTree != tree) {
			this.pendingTree.close();
		}
		this.pendingTree = tree;
	}

	public boolean moveTo(int pos) {
		// Asking for the current position returns true without moving the cursor.
		if (this.selectedIndex == pos) {
			return true;
		}

		// In flat mode pos is the cursor row itself. In hierarchical mode it is mapped to the
		// node's cursor position.
		int cursorPos = pos;
		this.selectedIndex = -1;
		this.unsupported = false;
		if (this.hierarchical) {
			if (this.parentTree == null) {
				// first level so use position
				if (pos >= 0 && pos < this.visibleTags.size()) {
					TagNode selected = this.visibleTags.get(pos);
					cursorPos = selected.position;
				} else {
					return false;
				}
			} else { // Each parent level has the proper tag cursor, iterate until we find the position
				if (this.selectedTag == null) {
					// not the current selection but defer to the proper parent
					if (this.parentTree.moveTo(pos)) {
						String parentGuid = this.parentTree.getGuid();
						if (parentGuid == null) {
							return false;
						} else {
							TagNode parent = this.tagsByGuid.get(parentGuid);
							if (parent == null) {
								if (parent != null) {
									this.unsupported = true;
									throw new NullPointerException();
								} else {
									return false;
								}
							}
							cursorPos = parent.position;
						}
					} else {
						return false;
					}
				} else { // use the children
					if (pos >= 0 && pos < this.visibleTags.size()) {
						TagNode selected = this.visibleTags.get(pos);
						cursorPos = selected.position;
					} else {
						return false;
					}
				}
			}
		}
		// selectedIndex is set only after the cursor really moved, so a failed move leaves it at
		// -1.
		if (this.cursor != null && this.cursor.moveToPosition(cursorPos)) {
			if (!this.unsupported) {
				this.selectedIndex = pos;
			}
			return true;
		}
		LOG.error("cursor could not be moved to pos:" + pos, null);
		return false;
	}

	public void logTree(String guid) {
		if (this.tagsByGuid == null) {
			return;
		}
		TagNode t = this.tagsByGuid.get(guid);
		if (t == null) {
			return;
		}
		// Saves the cursor position and restores it after logging the node and its children.
		int p = this.cursor.getPosition();
		this.cursor.moveToPosition(t.position);
		LOG.debug(t + " name=" + getName(), null);
		if (t.children != null) {
			for (TagNode child : t.children) {
				this.cursor.moveToPosition(child.position);
				LOG.debug(child + " name=" + getName(), null);
			}
		}
		this.cursor.moveToPosition(p);
	}

	/**
	 * Used when hierarchical is set to false
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * A new cursor drops the selection. In hierarchical mode the tree is rebuilt from it.
	 */
	public void setCursor(Cursor cursor) {
		this.cursor = cursor;

		this.selectedTag = null;
		if (this.hierarchical) {
			//(re)build tree
			this.buildTagTree(); //expensive call
			this.visibleTags = this.allTags;
		}
		this.selectedIndex = -1;
	}

	public void setHierarchical(boolean hierarchical) {
		// Setting the current mode again keeps the tree and the selection.
		if (hierarchical != this.hierarchical) {
			if (hierarchical) {
				this.selectedTag = null;
				this.tagsByGuid = null;
				this.buildTagTree(); //fairly expensive call
				// Switching to hierarchical mode shows the top-level tags.
				this.visibleTags = this.allTags;
			} else {
				// flat structure so we don't need the tag tree
				this.selectedTag = null;
				this.tagsByGuid = null;
				this.allTags = null;
			}
			this.selectedIndex = -1;
			this.hierarchical = hierarchical;
		}
	}

	public void setSelectedTag(TagNoteCountHelper.NotebookEntry tag) {
		if (this.selectedTag != null && tag != null && java.util.Objects.equals(this.selectedTag.guid, tag.guid)) {
			return;
		}
		if (tag == null) {
			this.selectedTag = null;
			this.visibleTags = this.allTags;
		} else {
			// The tag's guid must exist in the current tree.
			this.selectedTag = this.tagsByGuid.get(tag.guid);
			// A tag without children leaves visibleTags null, which getCount reports as 0.
			this.visibleTags = this.selectedTag.children;
		}
		this.selectedIndex = -1;
	}

	/**
	 * Filters the loaded tree by name (case-insensitive substring), without a new query; business
	 * tags pass only when business is set. Takes effect on rebuild. The account is unused: the rows
	 * are the ones already loaded for it.
	 */
	public void setFilter(Account2 account, String text, boolean business) {
		this.filterText = text == null || text.trim().isEmpty() ? null : text.trim().toLowerCase(java.util.Locale.getDefault());
		this.filterBusiness = business;
	}

	/**
	 * Drops the name filter and shows the tree again (the expanded tag's children, or the top
	 * level).
	 */
	public void refilter() {
		this.filterText = null;
		this.filterBusiness = true;
		rebuild();
	}

	/**
	 * Recomputes the visible rows of a hierarchical tree: the expanded tag's children, else the
	 * tags matching the filter (at any level, in cursor order, as a flat list), else the top level.
	 */
	public void rebuild() {
		this.selectedIndex = -1;
		if (!this.hierarchical || this.cursor == null) {
			return;
		}
		if (this.tagsByGuid == null) {
			this.buildTagTree();
		}
		if (this.selectedTag != null) {
			this.visibleTags = this.selectedTag.children;
			return;
		}
		if (this.filterText == null || this.tagsByGuid == null) {
			this.visibleTags = this.allTags;
			return;
		}
		int p = this.cursor.getPosition();
		List<TagNode> matches = new ArrayList<>();
		for (TagNode node : this.tagsByGuid.values()) {
			if (node.position < 0 || !this.cursor.moveToPosition(node.position)) {
				continue;
			}
			String name = this.cursor.getString(1);
			if (name == null || (!this.filterBusiness && this.cursor.getInt(0) == 3)) {
				continue;
			}
			if (name.toLowerCase(java.util.Locale.getDefault()).contains(this.filterText)) {
				matches.add(node);
			}
		}
		java.util.Collections.sort(matches, (a, b) -> Integer.compare(a.position, b.position));
		this.cursor.moveToPosition(p);
		this.visibleTags = matches;
	}

	/**
	 * Shows the children of the tag with the given guid (the tag must be in the loaded tree).
	 */
	public void expandTag(String guid) {
		TagNode node = guid == null || this.tagsByGuid == null ? null : this.tagsByGuid.get(guid);
		if (node == null) {
			LOG.warn("expandTag - no tag in the tree for guid " + guid, null);
			return;
		}
		this.selectedTag = node;
		this.visibleTags = node.children;
		this.selectedIndex = -1;
	}

	/**
	 * Closes the current parent tree and replaces it with the pending one.
	 */
	public void promotePending() {
		// close parent first since it will be cleared
		if (this.parentTree != null) {
			this.parentTree.close();
		}
		// The pending tree, possibly null, becomes the parent. Clearing pendingTree means it is
		// promoted only once.
		this.parentTree = this.pendingTree;
		this.pendingTree = null;
		this.selectedIndex = -1;

	}
}
