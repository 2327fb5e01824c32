/*
 * Abstract base for view holders that keeps the owning TaskPresenterCallback and the holder's list
 * position, which starts at 0.
 */
package app.viewholder;

public abstract class BaseViewHolder<T> {

    protected TaskPresenterCallback owner;
    public int position = 0;

    public BaseViewHolder(TaskPresenterCallback owner) {
        this.owner = owner;
    }

}
