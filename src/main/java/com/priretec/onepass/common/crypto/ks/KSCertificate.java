package com.priretec.onepass.common.crypto.ks;

import com.priretec.onepass.common.ui.OPUIDesign;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class KSCertificate extends KSX509Util{   
	private String policy = null;
    private String expiredTime = null;
    private String issuerName2 = null;
    private String subjectName2 = null;
    private boolean expired = false;
    private String path = null;
	private int expiredStatus;
    private boolean acceptable = false;
    
    
    public KSCertificate(byte[] certBytes, String path) throws KSException {
        super(certBytes);
        this.path = path;        
    }
    
     
    
    public boolean isAcceptable()
    {
        return acceptable;
    }
    
    /**
     * 인증서 만료일자를 가져옵니다.
     * 인증서 만료여부를 체크합니다.
     * 
     * @exception NullPointerException 인증서가 읽혀지지 않으면 발생합니다.
     * @return true: 만료된 인증서 false: 만료되지 않은 인증서
     */
    public boolean isExpired()
    {
        String ex_notAfter = new String(notAfter);
        int year = Integer.parseInt(OPUIDesign.xorDecode("") + ex_notAfter.substring(0, 2));
        int month = Integer.parseInt(ex_notAfter.substring(2, 4)) - 1;
        int day = Integer.parseInt(ex_notAfter.substring(4, 6));

        int hour = Integer.parseInt(ex_notAfter.substring(6, 8));
        int minute = Integer.parseInt(ex_notAfter.substring(8, 10));
        int sec = Integer.parseInt(ex_notAfter.substring(10, 12));

        Calendar notAfterdatetime = new GregorianCalendar(year, month, day);
        notAfterdatetime.set(Calendar.HOUR_OF_DAY, hour);
        notAfterdatetime.set(Calendar.MINUTE, minute);
        notAfterdatetime.set(Calendar.SECOND, sec);

        expired =  !notAfterdatetime.after(new GregorianCalendar());

        return expired;
    }
    
    /**
     * 인증서 만료일자를 가져옵니다.
     * 
     * 
     * @exception NullPointerException 인증서가 읽혀지지 않으면 발생합니다.
     * @return 1: 만료까지 한 달 넘게 남음 0: 한 달 이내 만료 -1: 만료된 인증서
     */
    
    public int isExpiredTime()
    {
        String ex_notAfter = new String(notAfter);
        int year = Integer.parseInt(KSHsm.decodeString("") + ex_notAfter.substring(0, 2));
        int month = Integer.parseInt(ex_notAfter.substring(2, 4)) - 1;
        int day = Integer.parseInt(ex_notAfter.substring(4, 6));

        int hour = Integer.parseInt(ex_notAfter.substring(6, 8));
        int minute = Integer.parseInt(ex_notAfter.substring(8, 10));
        int sec = Integer.parseInt(ex_notAfter.substring(10, 12));

        Calendar notAfterdatetime = new GregorianCalendar(year, month, day);
        notAfterdatetime.set(Calendar.HOUR_OF_DAY, hour);
        notAfterdatetime.set(Calendar.MINUTE, minute);
        notAfterdatetime.set(Calendar.SECOND, sec);   
        
        long diff = notAfterdatetime.getTimeInMillis() -  new GregorianCalendar().getTimeInMillis();
        
        
        //한달 (3600 x 24 x 31 x 1000) = 2678400000
        
        if(diff >= 0) {
        	if(diff > 2678400000L){
        		expiredStatus = 1;
        	}else{
        		expiredStatus = 0;
        	}
        } else if(diff < 0) {
            expiredStatus = -1;
        }        
        
        return expiredStatus;
    }

    /**
     * 인증서 경로를 반환합니다.
     * @return 인증서 경로
     */
    public String getPath()
    {
        return path;
    }

    /**
     * 인증서의 이름을 반환합니다.
     * @return 발급받은 사용자의 이름 
     */
    public String getSubjectName()
    {
        return (subjectName2 = getSubjectCname());
    }

    /**
     * 발급자의 이름을 반환합니다.
     * @return 발급기관 명 
     */
     
    public String getIssuerName()
    {
       
        	return (issuerName2 = getIssuerOrg());
       
    }

    /**
     * 인증서 만료일자를 반환합니다.
     * @return 만기일자 
     */
    public String getExpiredTime()
    {
        return (expiredTime = getNotAfter());
    }

    /**
     * 인증서의 정책을 반환합니다.
     * @return CertPolicy
     */
    @Override
    public String getPolicy()
    {
        return (policy = super.getPolicy());
    }

}
