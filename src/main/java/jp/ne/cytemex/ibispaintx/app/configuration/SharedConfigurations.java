/*
 * Holds one eagerly created SharedConfigurations instance; migrateConfigurations and getInstance
 * both return that same object, so callers of either accessor share one configuration state.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

/**
 * NewConfigurationsの共有インスタンスを提供するクラスです。
 *
 */
public class SharedConfigurations extends NewConfigurations {
    /**
     * インスタンスです。
     */
    private static final SharedConfigurations INSTANCE = new SharedConfigurations();

    /**
     * 構成管理クラスを返します。
     * @return 構成管理クラス
     */
    public static SharedConfigurations migrateConfigurations(){
        return INSTANCE;
    }

    /**
     * 構成管理クラスを返します。
     * @return 構成管理クラス
     */
    public static SharedConfigurations getInstance(){
        return INSTANCE;
    }
}
