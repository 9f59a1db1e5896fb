/*
 * Wraps a single PBU string in a model object and converts whole lists between the string form and
 * the model form in either direction, keeping element order.
 */
package sse.ngts.ezstep.core.model;

import java.util.ArrayList;
import java.util.List;

import sse.ngts.common.core.model.Model;
import sse.ngts.common.core.util.ValidityUtil;

public class AuthorizedPbu extends Model
{		
	private String pbu;

	public String getPbu() {
		return pbu;
	}

	public void setPbu(String pbu) {
		this.pbu = pbu;
	}

	public static List<String> toStringList(List<AuthorizedPbu> modelList)
	{
		// Lists that ValidityUtil.isValid rejects yield null rather than an empty list, so callers
		// must null-check the result.
		if (!ValidityUtil.isValid(modelList)) {
			return null;
		}
		
		List<String> pbus = new ArrayList<String>();
		for(AuthorizedPbu model : modelList) {
			pbus.add(model.getPbu());
		}
		
		return pbus;
	}

	public static List<AuthorizedPbu> toModelList(List<String> strList)
	{
		if (!ValidityUtil.isValid(strList)) {
			return null;
		}
		
		List<AuthorizedPbu> pbus = new ArrayList<AuthorizedPbu>();
		for(String str : strList) {
			AuthorizedPbu pbu = new AuthorizedPbu();
			pbu.setPbu(str);
			pbus.add(pbu);
		}

		return pbus;
	}
	
}
