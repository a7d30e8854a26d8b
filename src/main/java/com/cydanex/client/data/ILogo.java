/*
 * Callback to show a given logo icon or hide it again.
 */
package com.cydanex.client.data;

import javax.swing.Icon;

public interface ILogo
{
	public void showLogo(Icon icon);
	
	public void hideLogo();
}
