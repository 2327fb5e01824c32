package com.evernote.sharing;

class SharableRecipientFilter implements io.reactivex.functions.Predicate
{
    final NewSharingPresenter presenter;

    SharableRecipientFilter(NewSharingPresenter presenter)
    {
        this.presenter = presenter;
    }

    /**
     * Only recipient rows (NoteSharePresenter.RecipientItem2) can be filtered out: the presenter
     * decides whether each may be shown. Every other PublishItem passes, and any other type fails
     * the cast.
     */
    public boolean test(Object item) throws Exception
    {
        NewSharingPresenter.PublishItem publishItem = (NewSharingPresenter.PublishItem) item;
        return publishItem instanceof NoteSharePresenter.RecipientItem2 ? presenter.isSelectable(publishItem) : true;
    }
}
