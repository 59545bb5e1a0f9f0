// Shared numeric tables.
public interface Tables {

	/**
	 * Five ascending entries spaced 0x1900 apart, 0x1900 times 1 to 5.
	 */
	public static final int laneY[] = {0x1900, 0x3200, 0x4B00, 0x6400, 0x7d00};
	/**
	 * Entries rise by 0x19 each, from 0x23 to 0x87.
	 */
	public static final int steps[] = {0x23, 0x3c, 0x55, 0x6e, 0x87};
	
	public static final int[][] spans = {
		{0x90, 0x9a}, {0x8d, 0xA1},
		{0x7e, 0x92}, {0x88, 0x9c},
	};
	
	public static final int[][] pairs = {
		{0x2e, 0x2c}, {0x4a, 0x48},
		{0x65, 0x66}, {0x85, 0x84},
	};
	
	/**
	 * Interface fields are implicitly public static final, so implementing classes read these
	 * two-entry arrays unqualified.
	 */
	public static final int colors[] = {0xd3f7c8, 0xccccff};
	public static final int gridTops[] = {0x37, 0x37};
	
	public static final int nameLabels[] = {0x2a, 0x7a};
	public static final int textLabels[] = {0x3e, 0x89};
	public static final int statLabels[] = {0x52, 0x98};
	public static final int pointsH[] = {0x66, 0xa7};
            
}
