/*
 * Declares the suspend database operations on media-management profiles, meant to be called from
 * coroutines.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.MediaMUserProfileModel

/** The media-management profiles (MediaMUserProfileModel), implemented by MediaMUserProfileDaoImpl. */
interface MediaMUserProfileDao {
    /** Inserts or replaces the profile (keyed by _id). */
    suspend fun insertProfile(model: MediaMUserProfileModel)

    /**
     * Updates the stored row whose _id matches the model's; when no row matches, nothing changes.
     */
    suspend fun updateProfile(model: MediaMUserProfileModel)

    /**
     * Removes every stored profile.
     */
    suspend fun deleteProfiles()

    /** Renames the profile whose _id is profileId. */
    suspend fun renameProfileUpdate(profileName: String, profileId: String)

    /**
     * Works like updateProfile for each model, all in one transaction.
     */
    suspend fun updateProfiles(models: List<MediaMUserProfileModel>)

    /** Inserts each profile, or updates it when its _id is already stored. */
    suspend fun upsertProfiles(models: List<MediaMUserProfileModel>)

    /**
     * Returns all stored profiles in no set order, or an empty list when there are none.
     */
    suspend fun profiles(): List<MediaMUserProfileModel>

    /** The active profile, or null. */
    suspend fun activateProfile(): MediaMUserProfileModel?

    /** Makes the profile whose _id is profileId the only active one. */
    suspend fun activateProfileUpdate(profileId: String)
}
