/*
 * Maps stored integer codes 0 to 4 to second-password states and back, each constant carrying its
 * code and a readable description.
 */
package kr.co.callalin.npaccount.secondpassword.constants;

public enum NXPSecondPasswordState {
	Unregistered(0,"Unregistered"),
	Reset(1,"Reset"),
	Processing(2,"Processing"),
	Registered(3,"Registered"),
	Locked(4,"Locked");

	private int state;
	private String stateDescription;

	NXPSecondPasswordState(int state, String stateString){
		this.state = state;
		this.stateDescription = stateString;
	}
	
	
	/**
	 * Linear switch over the codes; any code outside 0 to 4, such as -1 or 7, falls back to
	 * Unregistered rather than failing.
	 */
	public static NXPSecondPasswordState getStateByCode(int codeValue){
		switch (codeValue) {
		case 0:
			return Unregistered;
		case 1:
			return Reset;
		case 2:
			return Processing;
		case 3:
			return Registered;
		case 4:
			return Locked;
		default:
			return Unregistered;
		}
	}

	public String getStateDescription()
	{
		return stateDescription;
	}
	
	public int getValue(){
		return state;
	}
}
