package repository

/** Nicknames and avatars of the people comments show, kept in ProfileInfoCache (UserProfileRepositoryImpl). */
interface UserProfileRepository {
    suspend fun fetchUserProfiles(userIds: List<Int>)

    fun saveProfile(userId: Int, nickname: String, avatarUrl: String?)

    fun syncAllContacts()

    /** Forgets the fetched and synced profiles; the ones given to saveProfile stay. */
    fun clear()
}
