/*
 * Routes the four dialog click kinds onto three hooks, so a subclass that overrides onCancel
 * covers both the neutral and the negative button. Overriding an on...Click method changes only
 * that one button.
 */
package com.sina.free.sm.pro.support;

/**
 * The callback of a DialogFactory dialog (DialogParams.callback). The click listeners call the
 * on...Click methods: the positive button confirms, the neutral and negative buttons cancel (the
 * dialogs label the neutral one "cancel"), and a click on an item selects it. The index chosen is
 * in DialogFactory.selectedChoice. Subclasses override the hooks they need; each does nothing by
 * default.
 */
public abstract class ActionCallback
{
	public void onPositiveClick() {
		onConfirm();
	}

	public void onNeutralClick() {
		onCancel();
	}

	public void onNegativeClick() {
		onCancel();
	}

	public void onItemClick() {
		onSelect();
	}

	public void onConfirm() {
	}

	public void onCancel() {
	}

	public void onSelect() {
	}
}
