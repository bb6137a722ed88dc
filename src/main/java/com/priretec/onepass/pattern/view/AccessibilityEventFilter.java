/*
 * Filters the accessibility events that child views of the pattern screen try to send, so that
 * text-to-speech is not driven by them. Each request is logged. Announcements, accessibility-focus
 * events and window-content-changed events are then dropped by returning false. Every other event
 * type goes to the default delegate behaviour.
 */
package com.priretec.onepass.pattern.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.pattern.DialogTagDecoder;
import com.priretec.onepass.pattern.core.PatternSvrResultCode;

/**
 * 접근성 텍스트 음성변환(TTS)시 접근성 이벤트를 받지 않도록 처리.
 */
class AccessibilityEventFilter extends View.AccessibilityDelegate {
	/**
	 * The pattern view this delegate was created with; the filtering decision does not read it.
	 */
	final PatternCustomView view;

	AccessibilityEventFilter(PatternCustomView view) {
		this.view = view;
	}

	@Override
	public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
		int nEventType = event.getEventType();
		// 아래 이벤트 유형은 전달하지 않는다.
		if (nEventType != AccessibilityEvent.TYPE_ANNOUNCEMENT && nEventType != AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED && nEventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
			OnePassLogger.d("PatternCustomView", PatternSvrResultCode.decode(""), DialogTagDecoder.decode(""));
			// Returning the superclass result lets the parent view decide whether the event is
			// actually dispatched.
			return super.onRequestSendAccessibilityEvent(host, child, event);
		} else {
			OnePassLogger.d("PatternCustomView", PatternSvrResultCode.decode(""), DialogTagDecoder.decode(""));
			return false;
		}
	}
}
