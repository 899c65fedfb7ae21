/*
 * Base for windows built in four fixed steps: layout, components, listeners, then frame settings.
 * The base constructors never call init, so each subclass calls it from its own constructors.
 */
package com.cybenor.tools.view;

import javax.swing.JFrame;

public abstract class BaseJFrame extends JFrame {

	public BaseJFrame() {
		super();
	}

	public BaseJFrame(String title) {
		super(title);
	}

	/**
	 * 初始化界面
	 */
	protected void init() {
		setLayoutAndOthers();
		addElement();
		addListener();
		setFrameSelf();
	}

	/**
	 * 设置布局及其他系统属性
	 */
	protected abstract void setLayoutAndOthers();

	/**
	 * 添加组件
	 */
	protected abstract void addElement();

	/**
	 * 添加监听
	 */
	protected abstract void addListener();

	/**
	 * 设置自身属性
	 */
	protected abstract void setFrameSelf();

}
