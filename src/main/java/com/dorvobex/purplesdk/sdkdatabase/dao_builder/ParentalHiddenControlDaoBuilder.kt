/*
 * Writes parental hidden-control records to the Room database off the main thread and reports
 * completion on the main thread. Every method follows one path: launch a coroutine in the given
 * scope on the IO dispatcher, get the DAO, run one insert, update or upsert callable through
 * CoroutinesRoom, then post the caller's callback with launchOnMain. The callback gets no result,
 * so callers learn only that the write finished.
 */
package com.dorvobex.purplesdk.sdkdatabase.dao_builder

import androidx.room.CoroutinesRoom
import com.dorvobex.purplesdk.sdkcore.launchOnMain
import com.dorvobex.purplesdk.sdkdatabase.PSDatabase
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.ParentalHiddenControlModel
import io.nn.neun.InsertParentalHiddenControlCallable
import io.nn.neun.ParentalHiddenControlDaoImpl
import io.nn.neun.UpdateParentalHiddenControlCallable
import io.nn.neun.UpdateParentalHiddenControlListCallable
import io.nn.neun.UpsertParentalHiddenControlListCallable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParentalHiddenControlDaoBuilder(
    private val scope: CoroutineScope,
    private val psDatabase: PSDatabase,
    private val connectionModel: ConnectionInfoModel
) {

    fun insertParentalHiddenControl(
        parentalHiddenControlModel: ParentalHiddenControlModel, onDbOperation: () -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // The cast requires the database to return ParentalHiddenControlDaoImpl, because the
            // callables take that type and its database field is passed to execute.
            val dao = psDatabase.parentalHiddenControlDao() as ParentalHiddenControlDaoImpl
            // The true flag runs the callable inside a transaction, so a list is written as one
            // unit. Execute suspends until the write ends, so the callback always comes after it.
            // If the callable throws, the coroutine ends and onDbOperation is never called.
            CoroutinesRoom.execute(
                dao.database, true, InsertParentalHiddenControlCallable(dao, parentalHiddenControlModel)
            )
            launchOnMain {
                onDbOperation()
            }
        }
    }

    fun updateParentalHiddenControl(
        parentalHiddenControlModel: ParentalHiddenControlModel, onDbOperation: () -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val dao = psDatabase.parentalHiddenControlDao() as ParentalHiddenControlDaoImpl
            CoroutinesRoom.execute(
                dao.database, true, UpdateParentalHiddenControlCallable(dao, parentalHiddenControlModel)
            )
            launchOnMain {
                onDbOperation()
            }
        }
    }

    fun updateParentalHiddenControlList(
        parentalHiddenControlModelList: List<ParentalHiddenControlModel>,
        onDbOperation: () -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            val dao = psDatabase.parentalHiddenControlDao() as ParentalHiddenControlDaoImpl
            CoroutinesRoom.execute(
                dao.database, true, UpdateParentalHiddenControlListCallable(dao, parentalHiddenControlModelList)
            )
            launchOnMain {
                onDbOperation()
            }
        }
    }

    fun upsertParentalHiddenControlList(
        parentalHiddenControlModelList: List<ParentalHiddenControlModel>,
        onDbOperation: () -> Unit,
    ) {
        scope.launch(Dispatchers.IO) {
            val dao = psDatabase.parentalHiddenControlDao() as ParentalHiddenControlDaoImpl
            CoroutinesRoom.execute(
                dao.database, true, UpsertParentalHiddenControlListCallable(
                    dao, parentalHiddenControlModelList
                )
            )
            // The upsert callback follows the same rule and runs only once the upsert transaction
            // has returned.
            launchOnMain {
                onDbOperation()
            }
        }
    }
}
