/*
 * Runnable that, when run, passes the count captured at construction to its AdCountView's
 * updateUIForTV.
 */
package com.tencent.ads.view;

class CountUpdateTask implements Runnable{
	final AdCountView owner;
	private final int count;
	
	CountUpdateTask(final AdCountView view, final int currentCount){
		owner = view;
		count = currentCount;
	}
	
	@Override
	public void run() {
		owner.updateUIForTV(count);
	}
}
