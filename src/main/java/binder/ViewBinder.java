package binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fills one row of an adapter: getView reuses the given view when isReusable says so, else inflates
 * getLayoutId() and tags it with a holder from createViewHolder; then bindViewHolder shows the data.
 */
public abstract class ViewBinder {

    protected abstract int getLayoutId();

    /** Looks up the views of a freshly inflated row; the result is kept as the row's tag. */
    protected abstract Object createViewHolder(View view);

    protected abstract void bindViewHolder(Object holder, Object data);

    /** Whether convertView was made by this binder and can take new data. */
    public boolean isReusable(View view) {
        return view != null && view.getTag() != null;
    }

    public View getView(View convertView, ViewGroup parent, Object data) {
        View view = convertView;
        if (!isReusable(view)) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            view.setTag(createViewHolder(view));
        }
        bindViewHolder(view.getTag(), data);
        return view;
    }
}
