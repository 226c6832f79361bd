package com.quanoren.commons.activedirectory;

import com.quanoren.commons.io.Unsigned;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Formatter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Security identifier (SID) implementation
 */
public class SID
	implements Comparable<SID>
{
	public static final SID ADMINISTRATORS = parseString("S-1-5-32-544");

	public static final SID USERS = parseString("S-1-5-32-545");

	public static final String DOMAIN_USERS = "-513";

	private final byte[] sid;

	private static final long IDENTIFIER_MAX_DEC = 4294967296L;    // 2^32 in decimal

	/**
	 * Create the SID from byte array.
	 * The input array is copied.
	 * @param sid Binary representation of the SID.
	 */
	public SID(byte[] sid)
	{
		this.sid = Arrays.copyOf(sid, sid.length);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(sid);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof SID)
		{
			return compareTo((SID) obj) == 0;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Parses SID from its string form (S-R-I-S...).
	 * @param sid SID representation as String
	 * @return SID instance
	 */
	public static SID parseString(String sid)
	{
		StringTokenizer st = new StringTokenizer(sid, "-");
		Byte revision = null;
		byte subCount = 0;
		byte[] identifier = new byte[6];
		ByteBuffer subAuthority = allocateTempHeapBuffer(60);

		try
		{
			if (!st.nextToken().equals("S"))
			{
				throw new IllegalArgumentException("Invalid SID format " + sid);
			}

			revision = Byte.parseByte(st.nextToken());

			// Identifier
			String identAuth = st.nextToken();
			int radix = 10;
			// if SID was parsed from radix 16 based longs
			if (identAuth.startsWith("0x"))
			{
				radix = 16;
				identAuth = identAuth.substring(2);
			}
			ByteBuffer identBytes = allocateTempHeapBuffer(8);
			identBytes.putLong(Long.parseLong(identAuth, radix));
			identBytes.position(2);
			identBytes.get(identifier);

			// The rest is a series of SubAuthority values
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				radix = 10;
				// if SID was parsed with radix 16 based longs
				if (token.startsWith("0x"))
				{
					radix = 16;
					token = token.substring(2);
				}
				ByteBuffer full = allocateTempHeapBuffer(8);
				full.order(ByteOrder.LITTLE_ENDIAN);
				full.putLong(Long.parseLong(token, radix));
				full.position(0);
				byte[] buf = new byte[full.remaining() - 4];
				full.get(buf);
				subAuthority.put(buf);

				subCount++;
			}
		}
		catch (NoSuchElementException e)
		{
			throw new IllegalArgumentException("Invalid SID format " + sid, e);
		}

		ByteBuffer sid1 = allocateTempHeapBuffer(68);

		byte[] buff = new byte[subAuthority.position()];
		subAuthority.position(0);
		subAuthority.get(buff);
		sid1.put(revision).
			put(subCount).
			put(identifier).
			put(buff);

		byte[] buff3 = new byte[sid1.position()];
		sid1.position(0);
		sid1.get(buff3);

		return new SID(buff3);
	}

	/**
	 * Returns SID in its string form (S-R-I-S...).
	 * @return SID as String
	 */
	@Override
	public String toString()
	{
		short revision = Unsigned.fromOctet(this.sid[0]);
		short subCount = Unsigned.fromOctet(this.sid[1]);
		long ident = getIdentifierAuthority();

		StringBuilder sb = new StringBuilder();
		sb.append("S-");
		sb.append(revision);
		sb.append("-");
		if (ident >= IDENTIFIER_MAX_DEC)
		{
			sb.append("0x");
			sb.append(Long.toHexString(ident));
		}
		else
		{
			sb.append(ident);
		}

		for (int i = 0; i < subCount; i++)
		{
			sb.append("-");
			sb.append(getSubAuthority(i));
		}

		return sb.toString();
	}

	private long getIdentifierAuthority()
	{
		ByteBuffer identAuth = allocateTempHeapBuffer(8);
		// left padding
		identAuth.put(Unsigned.toOctet(0));
		identAuth.put(Unsigned.toOctet(0));
		for (int i = 2; i < 8; i++)
		{
			identAuth.put(this.sid[i]);
		}
		identAuth.position(0);
		return identAuth.getLong();
	}

	private long getSubAuthority(int index)
	{
		ByteBuffer sub = allocateTempHeapBuffer(4);
		sub.order(ByteOrder.LITTLE_ENDIAN);

		for (int j = 8 + (4 * index); j < 8 + 4 * index + 4; j++)
		{
			sub.put(this.sid[j]);
		}
		sub.position(0);
		return Unsigned.fromInt(sub.getInt());
	}

	/**
	 * Creates a defensive copy of this SID in binary form.
	 * @return Binary copy of this SID
	 */
	public byte[] getBytes()
	{
		return Arrays.copyOf(sid, sid.length);
	}

	public String toHexString()
	{
		StringBuilder sb = new StringBuilder(sid.length * 3);
		Formatter formatter = new Formatter(sb);

		try
		{
			for (byte b : this.sid)
			{
				formatter.format("\\%02X", b);
			}
		}
		finally
		{
			formatter.close();
		}
		return sb.toString();
	}

	@Override
	public int compareTo(SID other)
	{
		byte[] sidToCompare = other.getBytes();

		// compare revisions
		if (Unsigned.fromOctet(this.sid[0]) == Unsigned.fromOctet(sidToCompare[0]))
		{
			// compare Identifier-Authority
			if (this.getIdentifierAuthority() == other.getIdentifierAuthority())
			{
				// short -> to unsigned
				short subCount = Unsigned.fromOctet(this.sid[1]);
				// short -> to unsigned
				short otherSubCount = Unsigned.fromOctet(sidToCompare[1]);
				// find smaller count of sub-authorities
				int length = subCount < otherSubCount ? (int) subCount : (int) otherSubCount;
				// compare sub-authorities
				for (int i = 0; i < length; i++)
				{
					// get Nth sub-authority
					long subAuth = this.getSubAuthority(i);
					// get Nth otr's sub-authority
					long otherSubAuth = other.getSubAuthority(i);
					if (subAuth != otherSubAuth)
					{
						return Long.compare(subAuth, otherSubAuth);
					}
				}
				// equal up to the shorter one: the SID with fewer sub-authorities sorts first
				return subCount - otherSubCount;
			}
			else
			{
				return Long.compare(this.getIdentifierAuthority(), other.getIdentifierAuthority());
			}
		}
		else
		{
			// return difference
			return Unsigned.fromOctet(this.sid[0]) - Unsigned.fromOctet(sidToCompare[0]);
		}
	}

	private static ByteBuffer allocateTempHeapBuffer(int size)
	{
		return ByteBuffer.allocate(size);
	}
}
