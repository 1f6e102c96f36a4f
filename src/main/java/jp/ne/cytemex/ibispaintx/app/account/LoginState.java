/*
 * Steps of an account login flow, from idle through page loads, acceptance and tokens, to error or
 * cancel.
 */
package jp.ne.cytemex.ibispaintx.app.account;

/**
 * States of the account login process.
 */
enum LoginState
{
	None,
	
	OpeningLoginPage,
	
	OpenedLoginPage,
	
	LoggingIn,
	
	LoggingOut,

	OpeningAccountPage,	

	OpenedAccountPage,
	
	SelectingAccount,
	
	OpeningAcceptPage,
	
	OpenedAcceptPage,

	Accepting,
	
	Accepted,

	GotAuthToken,

	GotYouTubeChannel,

	Error,
	
	Cancel
}
