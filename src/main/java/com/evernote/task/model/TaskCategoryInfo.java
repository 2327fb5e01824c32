/*
 * Describes one category group of list items with display flags: a name and id, an expanded flag,
 * a nesting level and its child items. Equality and hashing use only categoryName and categoryId,
 * so groups with the same pair match in sets and maps whatever their children.
 */
package com.evernote.task.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TaskCategoryInfo implements Serializable {
    public String categoryName;
    public String categoryId;
    private int childCount;
    public boolean isExpanded = true;
    public List<? extends Object> childItems = new ArrayList<>();
    public int categoryLevel = 1;
    public boolean hasChildCategory = false;
    public boolean showTopDivider = false;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TaskCategoryInfo that = (TaskCategoryInfo) o;
        return Objects.equals(categoryName, that.categoryName)
                && Objects.equals(categoryId, that.categoryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(categoryName, categoryId);
    }

    /**
     * Returns the stored childCount when hasChildCategory is set, otherwise the size of
     * childItems.
     */
    public int getChildCount() {
        if (hasChildCategory) {
            return childCount;
        }
        return childItems.size();
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
