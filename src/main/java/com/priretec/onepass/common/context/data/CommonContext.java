package com.priretec.onepass.common.context.data;

/**
 * 데이터를 공유하고 있는 콘텍스트를 위한 기반 인터페이스
 */
public interface CommonContext {

}
