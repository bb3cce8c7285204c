/*
 * Package-private command codes 0 to 3, kept as constants in a holder class.
 */
package com.tencent.tav;

class KILL_USERCMD {
	public final static int USERCMD_KILL = 0 ; //杀毒
	public final static int USERCMD_SKIP = 1 ; //废弃
	public final static int USERCMD_STOP = 2 ; //终止
	public final static int USERCMD_CONTINUE = 3; // 继续, 返回此值时，C++层会继续继续执行杀毒流程。如果返回错误码，则不会再继续执行
}
