/*
 * Base fragment whose toolbar and back-button hooks do nothing unless a subclass overrides them.
 */
package com.elrito.zdnet.utils;

import org.holoeverywhere.app.Fragment;

public class BaseFragment extends Fragment {

	public void onListPressed() {
	}

	public void onMessagePressed() {
	}

	public void onWritePressed() {
	}

	public void onSendPressed() {
	}
	public void onBackPressed() {
	}

}
