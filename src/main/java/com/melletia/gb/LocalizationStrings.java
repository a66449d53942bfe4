package com.melletia.gb;

public class LocalizationStrings
{
    public static String get(String szID, String szDefault)
    {
        // The lookup happens in C++; a text left to Android, or no text at all, answers with the
        // given default.
        String szResult = getLocalizationStr(szID);
        
        if (szResult == null || szResult.contains("UsingAndroidString"))
        {
            return szDefault;
        }
        
        return szResult;
    }

    // 이 클래스는 Java에서 C++로 호출하기 위한 브리지 선언 입니다. native 키워드를 갖는 함수는 C++에서 정의 됩니다.
    public static native String getLocalizationStr(String szKey);
}
