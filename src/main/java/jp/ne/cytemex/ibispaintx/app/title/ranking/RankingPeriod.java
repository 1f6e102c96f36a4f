/*
 * The ranking time spans; with Default, setPeriodTitle shows no header title.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

public enum RankingPeriod {

    Daily, Weekly, Monthly, Total, Default

}
