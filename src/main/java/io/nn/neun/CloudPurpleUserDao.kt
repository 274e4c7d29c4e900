/*
 * Declares reading every stored cloud user and writing one; both are suspend calls.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.CloudPurpleUserModel

/** The signed-in cloud users (CloudPurpleUserModel), implemented by CloudPurpleUserDaoImpl. */
interface CloudPurpleUserDao {
    suspend fun getAll(): List<CloudPurpleUserModel>

    /** Inserts or replaces the user (keyed by user_id). */
    suspend fun insert(model: CloudPurpleUserModel)
}
