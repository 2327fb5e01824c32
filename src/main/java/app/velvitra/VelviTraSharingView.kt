package app.velvitra

/**
 * The page that SharingPresenter invites co-space members for (CooperationSpaceStartSharingFragment).
 */
interface VelviTraSharingView
