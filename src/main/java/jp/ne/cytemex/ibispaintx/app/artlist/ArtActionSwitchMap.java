/*
 * Builds a table indexed by ArtListAction ordinal, so a switch can branch on plain ints. Twelve
 * actions get distinct numbers from 1 to 12. Every other constant, such as None, keeps 0.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * ArtListAction の switch 用の対応表
 */
class ArtActionSwitchMap
{
	/**
	 * The table is sized from values(), so every constant has a slot; any slot not assigned below
	 * stays 0.
	 */
	static final int[] SWITCH_MAP = new int[ArtListAction.values().length];

	static
	{
		// Each assignment has its own try. A constant missing at run time raises NoSuchFieldError,
		// which leaves only its own slot at 0 while the rest are still filled.
		try
		{
			SWITCH_MAP[ArtListAction.Edit.ordinal()] = 1;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.Play.ordinal()] = 2;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.Property.ordinal()] = 3;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.Upload.ordinal()] = 4;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.IntentImagePng.ordinal()] = 5;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.IntentImageJpeg.ordinal()] = 6;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.SaveImagePng.ordinal()] = 7;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.SaveImageJpeg.ordinal()] = 8;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.Duplicate.ordinal()] = 9;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.IntentArtIpv.ordinal()] = 10;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.SaveArtIpv.ordinal()] = 11;
		}
		catch(NoSuchFieldError e)
		{
		}
		try
		{
			SWITCH_MAP[ArtListAction.UploadToClipStudio.ordinal()] = 12;
		}
		catch(NoSuchFieldError e)
		{
		}
	}
}
