package com.evernote.sharing;

class SharableRecipientFilter implements io.reactivex.functions.Predicate
{
    SharableRecipientFilter(NewSharingPresenter presenter)
    {
    }

    /**
     * Only RecipientPublishItem entries can be filtered out. Every other PublishItem passes, and
     * any other type fails the cast.
     */
    public boolean test(Object item) throws Exception
    {
        NewSharingPresenter.PublishItem publishItem = (NewSharingPresenter.PublishItem) item;
        return publishItem instanceof RecipientPublishItem ? ((RecipientPublishItem) publishItem).isSharable() : true;
    }
}
