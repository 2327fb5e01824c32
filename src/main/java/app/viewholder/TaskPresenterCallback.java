package app.viewholder;

/**
 * The presenter that owns a view holder (BaseViewHolder.owner), such as TaskListPresenter for the
 * task grouping.
 */
public interface TaskPresenterCallback {
}
