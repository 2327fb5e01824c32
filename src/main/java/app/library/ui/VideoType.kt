package app.library.ui

/**
 * The video file extensions the library shows with the video icon, matched against an enum name
 * case-insensitively as MimeTypeUtils' ImageType and AudioType are: the ones MimeUtils.getMimeType
 * gives a video type (mp4, mov, mkv, m4v).
 */
enum class VideoType {
    MP4, MOV, MKV, M4V
}
