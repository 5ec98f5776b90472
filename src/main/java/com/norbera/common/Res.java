package com.norbera.common;

import com.norbera.common.Utils.EPLocal;

// String ids for EPLocal.getString, named as the web views use them
public final class Res
{
	public static final class string
	{
		public static final int default_subject_email = EPLocal.LOC_SUBJECT;
		public static final int default_text_email = EPLocal.LOC_TEXT;
		public static final int send_email = EPLocal.LOC_SEND_MAIL;
		public static final int no_email_client_found = EPLocal.LOC_SHARE_CANT;
		public static final int web_error = EPLocal.LOC_ERROR_LOADING_PAGE;

		private string() {}
	}

	private Res() {}
}
