package jp.ne.cytemex.ibispaintx.app.account;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;

/**
 * Registration listener.
 */
public interface RegistAppliUserListener<T> {
    /**
     * Called when the registration begins.
     *
     * @param userId  User name
     * @param serviceType    SNS service type
     * @param userData       User data
     */
    void onStart(String userId, SnsService serviceType, T userData);

    /**
     * Called when the registration fails.
     *
     * @param userId  User name
     * @param serviceType    SNS service type
     * @param message        Error message
     * @param userData       User data
     */
    void onError(String userId, SnsService serviceType, String message, T userData);

    /**
     * Called when the registration succeeds.
     *
     * @param userId  User name
     * @param serviceType    SNS service type
     * @param userData       User data
     */
    void onSuccess(String userId, SnsService serviceType, T userData);

    /**
     * Called when the registration cancels.
     *
     * @param userId  User name
     * @param serviceType    SNS service type
     * @param userData       User data
     */
    void onCancel(String userId, SnsService serviceType, T userData);
}
