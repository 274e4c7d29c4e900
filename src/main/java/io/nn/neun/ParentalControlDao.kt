package io.nn.neun

/** Parental-control category names of the stream tables, implemented by ParentalControlDaoImpl. */
interface ParentalControlDao {
    /** Live category names whose channels have parental_control equal to parental. */
    suspend fun getCategories(connectionId: Long, parental: Boolean): List<String>

    /** Series category names whose series have parental control on. */
    suspend fun getParentalCategories(connectionId: Long): List<String>
}
