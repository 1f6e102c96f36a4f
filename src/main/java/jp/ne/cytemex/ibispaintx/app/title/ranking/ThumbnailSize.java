/*
 * Holds an immutable width and height pair with value semantics; the no-argument constructor gives
 * 0 by 0. equals and hashCode both compare height and then width, so equal sizes hash alike and
 * can serve as map or set keys.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

public class ThumbnailSize
{
	////////////////////////////////////////////////////////////////////////////////
	// 変数
	private int width;
	private int height;

	////////////////////////////////////////////////////////////////////////////////
	// コンストラクタ
	public ThumbnailSize()
	{
		this.width = 0;
		this.height = 0;
	}

	public ThumbnailSize(final int width, final int height)
	{
		this.width = width;
		this.height = height;
	}


	////////////////////////////////////////////////////////////////////////////////
	// アクセサ
	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}


	////////////////////////////////////////////////////////////////////////////////
	// 一般
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Example: width 3 and height 2 give 31 * (31 * 1 + 2) + 3 = 1026.
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null)
		{
			return false;
		}
		else if (!(obj instanceof ThumbnailSize))
		{
			return false;
		}

		// Because the check above uses instanceof, a subclass with the same dimensions also
		// compares equal.
		final ThumbnailSize other = (ThumbnailSize) obj;
		if (height != other.height)
		{
			return false;
		}
		else if (width != other.width)
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		return "ThumbnailSize [width=" + width + ", height=" + height + "]";
	}

}
