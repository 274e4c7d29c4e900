/*
 * Thin entry points from MediaManagementCloudApiRepository into the login and profile tasks. Each
 * one builds a single task object around the PMediaMCloudLoginRequest and returns whatever that
 * task's invoke returns, unchanged. Create, default-profile and access also hand the
 * MNRequestParams to their task. Every start function passes baseUrl first and then its strings,
 * in the order they are declared. The userMediaDataBaseUrl getter calls PurpleSDK on every access,
 * so it never keeps a value.
 */
package com.dorvobex.purplesdk.sdkrequest.cloudsync.mediamanagement.requests

import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import io.nn.neun.MNRequestParams
import io.nn.neun.MediaManagementCloudApiRepository

/*
 * The repository's start calls of PMediaMCloudLoginRequest's profile jobs. Each runs the request
 * body of its job for request: the body builds the parameters and the request's callback and
 * launches the call on the repository's scope and answers Unit.
 */

/** The media API base URL as the builders read it (PurpleSDK keeps it private). */
internal val PurpleSDK.Companion.userMediaDataBaseUrl: String
    get() = PurpleSDK.getUserMediaDataBaseUrl()

/**
 * Login and register take the same three strings and differ only in the task class: LoginUserTask
 * or RegisterUserTask.
 */
internal fun MediaManagementCloudApiRepository.startLoginRequest(baseUrl: String, userName: String, password: String, request: PMediaMCloudLoginRequest): Any? =
    LoginUserTask(request).invoke(baseUrl, userName, password)

internal fun MediaManagementCloudApiRepository.startRegisterRequest(baseUrl: String, userName: String, password: String, request: PMediaMCloudLoginRequest): Any? =
    RegisterUserTask(request).invoke(baseUrl, userName, password)

/** The device id, optional, is read from params. */
internal fun MediaManagementCloudApiRepository.startCreateProfileRequest(
    baseUrl: String,
    playlistId: String,
    profileName: String,
    pin: String,
    profileImage: String,
    parentalPin: String,
    params: MNRequestParams,
    request: PMediaMCloudLoginRequest
): Any? = CreateProfileLambda(request, params).invoke(baseUrl, playlistId, profileName, pin, profileImage, parentalPin)

/** The device id, optional, is read from params. */
internal fun MediaManagementCloudApiRepository.startCreateDefaultProfileRequest(baseUrl: String, playlistId: String, params: MNRequestParams, request: PMediaMCloudLoginRequest): Any? =
    PlaylistParamsLambda(request, params).invoke(baseUrl, playlistId)

/**
 * The profile id is the only key passed on; the result comes straight from GetProfileLambda's
 * invoke.
 */
internal fun MediaManagementCloudApiRepository.startGetProfileByProfileIdRequest(baseUrl: String, profileId: String, request: PMediaMCloudLoginRequest): Any? =
    GetProfileLambda(request).invoke(baseUrl, profileId)

/**
 * Rename, image, pin and parental-pin changes share one shape: the profile id, then the single new
 * value, each going to its own task.
 */
internal fun MediaManagementCloudApiRepository.startRenameProfileRequest(baseUrl: String, profileId: String, profileName: String, request: PMediaMCloudLoginRequest): Any? =
    RenameProfileTask(request).invoke(baseUrl, profileId, profileName)

internal fun MediaManagementCloudApiRepository.startChangeProfileImagesRequest(baseUrl: String, profileId: String, newImage: String, request: PMediaMCloudLoginRequest): Any? =
    ChangeProfileImageLambda(request).invoke(baseUrl, profileId, newImage)

internal fun MediaManagementCloudApiRepository.startChangeProfilePinRequest(baseUrl: String, profileId: String, newPin: String, request: PMediaMCloudLoginRequest): Any? =
    ChangeProfilePinLambda(request).invoke(baseUrl, profileId, newPin)

internal fun MediaManagementCloudApiRepository.startChangeProfileParentalPinRequest(baseUrl: String, profileId: String, newParentalPin: String, request: PMediaMCloudLoginRequest): Any? =
    ChangeParentalPinTask(request).invoke(baseUrl, profileId, newParentalPin)

/** The pin is read from params. */
internal fun MediaManagementCloudApiRepository.startAccessProfileRequest(baseUrl: String, profileId: String, params: MNRequestParams, request: PMediaMCloudLoginRequest): Any? =
    AccessProfileLambda(request, params).invoke(baseUrl, profileId)

/**
 * Deletion needs only the profile id; the task gets the request for its callback.
 */
internal fun MediaManagementCloudApiRepository.startDeleteProfileRequest(baseUrl: String, profileId: String, request: PMediaMCloudLoginRequest): Any? =
    DeleteProfileLambda(request).invoke(baseUrl, profileId)
