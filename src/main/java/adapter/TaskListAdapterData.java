package adapter;

import com.evernote.task.model.Task;
import com.evernote.task.model.TaskCategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the task list screen: each section's header (a TaskCategoryInfo) followed, while it
 * is expanded, by its children, which are tasks or child categories with their own rows.
 */
public class TaskListAdapterData {

    private final List<TaskCategoryInfo> categories = new ArrayList<>();

    private final List<Object> items = new ArrayList<>();

    /**
     * The list whose tasks the rows show.
     */
    private String listGuid;

    public void setListGuid(String listGuid) {
        this.listGuid = listGuid;
    }

    /**
     * The rows in display order. Callers may reorder them in place while a task is dragged.
     */
    public List<Object> getItems() {
        return items;
    }

    public void clear() {
        categories.clear();
        items.clear();
    }

    /**
     * Adds an expanded section of tasks titled title and returns its header.
     */
    public TaskCategoryInfo addSection(String title, List<Task> tasks) {
        TaskCategoryInfo category = new TaskCategoryInfo();
        category.categoryId = category.categoryName = title;
        category.childItems = tasks != null ? new ArrayList<>(tasks) : new ArrayList<>();
        categories.add(category);
        rebuild();
        return category;
    }

    public void setCategories(List<TaskCategoryInfo> taskCategories) {
        categories.addAll(taskCategories);
        rebuild();
    }

    public void expandCategory(TaskCategoryInfo category) {
        category.isExpanded = true;
        rebuild();
    }

    public void collapseCategory(TaskCategoryInfo category) {
        category.isExpanded = false;
        rebuild();
    }

    /**
     * Only task rows can be dragged.
     */
    public boolean canMoveAt(int position) {
        return position >= 0 && position < items.size() && items.get(position) instanceof Task;
    }

    /**
     * Shows the task at position as finished until the list is loaded again.
     */
    public void markCompleted(int position) {
        if (canMoveAt(position)) {
            ((Task) items.get(position)).taskState = 0;
        }
    }

    private void rebuild() {
        items.clear();
        for (TaskCategoryInfo category : categories) {
            addRows(category);
        }
    }

    private void addRows(TaskCategoryInfo category) {
        items.add(category);
        if (!category.isExpanded) {
            return;
        }
        for (Object child : category.childItems) {
            if (child instanceof TaskCategoryInfo) {
                addRows((TaskCategoryInfo) child);
            } else if (child != null) {
                items.add(child);
            }
        }
    }
}
