/*
 * Stores one cloud user account per row in a Room table, holding the session token, identity and
 * contact fields, credit counts and flags, and timestamps kept as plain strings. Every property
 * has a default, so an instance can be built with no arguments and filled in later.
 */
package com.dorvobex.purplesdk.sdkmodels.entity_models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvobex.purplesdk.sdkmodels.BaseModel

/**
 * The fixed table and column names keep the stored schema apart from the Kotlin names. userId is
 * the primary key and defaults to an empty string, so unfilled instances share one key and cannot
 * be stored as separate rows.
 */
@Entity(tableName = "CloudPurpleUserModel")
data class CloudPurpleUserModel(

    @ColumnInfo(name = "token")
    var token: String? = null,

    @PrimaryKey
    @ColumnInfo(name = "user_id")
    var userId: String = "",

    @ColumnInfo(name = "customer_id")
    var customerId: String? = null,

    @ColumnInfo(name = "user_type")
    var userType: Int = 0,

    @ColumnInfo(name = "first_name")
    var firstName: String? = null,

    @ColumnInfo(name = "last_name")
    var lastName: String? = null,

    @ColumnInfo(name = "email")
    var email: String? = null,

    @ColumnInfo(name = "profile_picture")
    var profilePicture: String? = null,

    @ColumnInfo(name = "phone_no")
    var phoneNo: String? = null,

    @ColumnInfo(name = "credits")
    var credits: Int = 0,

    @ColumnInfo(name = "unlimited_credits")
    var unlimitedCredits: Int = 0,

    @ColumnInfo(name = "is_unlimited_credit")
    var isUnlimitedCredit: Boolean = false,

    @ColumnInfo(name = "credit_expire_date")
    var creditExpireDate: String? = null,

    @ColumnInfo(name = "trial_expire")
    var trialExpire: String? = null,

    @ColumnInfo(name = "last_login")
    var lastLogin: String? = null,

    @ColumnInfo(name = "status")
    var status: Int = 0,

    @ColumnInfo(name = "is_verified")
    var isVerified: Boolean = false,

    @ColumnInfo(name = "is_multi_dns")
    var isMultiDns: Boolean = false,

    @ColumnInfo(name = "added_by")
    var addedBy: String? = null,

    @ColumnInfo(name = "created_at")
    var createdAt: String? = null,

    @ColumnInfo(name = "updated_at")
    var updatedAt: String? = null,

    @ColumnInfo(name = "deleted_at")
    var deletedAt: String? = null

) : BaseModel()
