/*
 * Writes to the ParentalHiddenControlModel table: insert one, insert many, or clear it.
 */
package io.nn.neun

import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel

/**
 * The cloud parental/hidden controls (ParentalHiddenControlModel), implemented by
 * ParentalHiddenControlDaoImpl. Single updates and upserts run through its callables.
 */
interface ParentalHiddenControlDao {
    /** Inserts or replaces the control (keyed by _id). */
    suspend fun insert(model: ParentalHiddenControlModel)

    /**
     * Every model is written as an insert-or-replace inside one transaction.
     */
    suspend fun insertAll(models: List<ParentalHiddenControlModel>)

    /**
     * Removes every row, whatever its profile_id.
     */
    suspend fun deleteAll()
}
