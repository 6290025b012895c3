/*
 * Holds one policy result: its title, type, status, the agree and disagree toast texts with their
 * int flags, and a list of terms. The flag getters turn the stored ints into booleans, and the
 * terms getter never returns null. toString renders the whole object as JSON.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

public class NXPPolicy {
	private String    agreeToast;
	private String    disagreeToast;
	private int       isAgreeToast;
	private int       isDisagreeToast;
	private int       status;
	private List<NXToyTerm> termsList;
	private String    title;
	private int       type;


	public String getAgreeToast()
	{
		return this.agreeToast;
	}

	public String getDisagreeToast()
	{
		return this.disagreeToast;
	}

	/**
	 * Only a stored value of exactly 1 reads as true; 0, 2 or -1 all give false.
	 */
	public boolean getIsAgreeToast()
	{
		return (isAgreeToast == 1);
	}

	public boolean getIsDisagreeToast()
	{
		return (isDisagreeToast == 1);
	}

	public int getStatus()
	{
		return this.status;
	}

	/**
	 * With no list set, a new empty ArrayList comes back on each call, so adding to it does not
	 * change this object; a list that was set is returned itself, not copied.
	 */
	public List<NXToyTerm> getTermsList()
	{
		if (termsList == null) {
			return new ArrayList<NXToyTerm>();
		} else {
			return this.termsList;
		}
	}

	public String getTitle()
	{
		return this.title;
	}

	public int getType()
	{
		return this.type;
	}

	public void setAgreeToast(String agreeToast)
	{
		this.agreeToast = agreeToast;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public void setTermsList(List<NXToyTerm> termsList)
	{
		this.termsList = termsList;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	@Override
	public String toString() {
		return NXJsonUtil.toJsonString(this);
	}
}
