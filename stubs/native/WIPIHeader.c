/*
 * Stand-in for libWIPIHeader, the native engine and game that TMng and Main load.
 * It is not the game: it draws a plain back screen (a background, the shop spot, the
 * sprite from res.bin at the last touch, a mark per item bought) and uses the platform's
 * ...Call methods as a game would. It logs through android.util.Log, tag WIPI.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define XBUF_SIZE	512
#define BACK_MAX_H	240
#define SAVE_SIZE	12	/* items bought, last touch x and y */
#define SHOP_SIZE	40	/* the shop spot: a square in the back screen's top-right corner */
#define EF_COUNT	21

static jclass s_Mng;
static int s_nW, s_nH, s_nBackW, s_nBackH;
static unsigned char s_abSprite[4];
static int s_nSprW, s_nSprH;
static int s_nX = -1, s_nY = -1;
static int s_nEf;
static int s_nItems;
static int s_bLogin;
static char s_szHost[64];
static int s_nPort;
static unsigned char s_abFrame[XBUF_SIZE * BACK_MAX_H * 4];

static const char SAVE_FILE[] = "save.dat";
static const char BUY_LOG[] = "buy.log";
static const char ITEM_PID[] = "0000000001";
/* the item's name, "potion", in EUC-KR as CashBuyCall takes it */
static const char ITEM_NAME[] = "\xb9\xb0\xbe\xe0";

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void* reserved)
{
	JNIEnv* env;
	(*vm)->GetEnv(vm, (void**)&env, JNI_VERSION_1_6);
	s_Mng = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/tordero/MoJava/TMng"));
	return JNI_VERSION_1_6;
}

static void Log(JNIEnv* env, const char* szFmt, ...)
{
	char sz[256];
	va_list ap;
	va_start(ap, szFmt);
	vsnprintf(sz, sizeof(sz), szFmt, ap);
	va_end(ap);
	jclass cls = (*env)->FindClass(env, "android/util/Log");
	jstring strTag = (*env)->NewStringUTF(env, "WIPI");
	jstring strMsg = (*env)->NewStringUTF(env, sz);
	(*env)->CallStaticIntMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "d", "(Ljava/lang/String;Ljava/lang/String;)I"), strTag, strMsg);
	(*env)->DeleteLocalRef(env, strMsg);
	(*env)->DeleteLocalRef(env, strTag);
	(*env)->DeleteLocalRef(env, cls);
}

static jmethodID Mid(JNIEnv* env, const char* szName, const char* szSig)
{
	return (*env)->GetStaticMethodID(env, s_Mng, szName, szSig);
}

static int GetInt32(const unsigned char* p)
{
	return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned)p[3] << 24);
}

static void PutInt32(unsigned char* p, int n)
{
	p[0] = n; p[1] = n >> 8; p[2] = n >> 16; p[3] = n >> 24;
}

static jbyteArray NewBytes(JNIEnv* env, const void* p, int n)
{
	jbyteArray ab = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, ab, 0, n, (const jbyte*)p);
	return ab;
}

/* PropCall(nKind) as a C string */
static void Prop(JNIEnv* env, int nKind, char* sz, int nMax)
{
	jbyteArray ab = (*env)->CallStaticObjectMethod(env, s_Mng, Mid(env, "PropCall", "(I)[B"), nKind);
	int n = ab ? (*env)->GetArrayLength(env, ab) : 0;
	if(n >= nMax)	n = nMax - 1;
	if(n > 0)	(*env)->GetByteArrayRegion(env, ab, 0, n, (jbyte*)sz);
	sz[n] = 0;
	(*env)->DeleteLocalRef(env, ab);
}

/* calls a void method of the running Main (TUtil.m_Act) */
static void CallMain(JNIEnv* env, const char* szName, const char* szSig, ...)
{
	jclass clsUtil = (*env)->FindClass(env, "com/tordero/MoJava/TUtil");
	jobject act = (*env)->GetStaticObjectField(env, clsUtil, (*env)->GetStaticFieldID(env, clsUtil, "m_Act", "Landroid/app/Activity;"));
	jclass cls = (*env)->GetObjectClass(env, act);
	va_list ap;
	va_start(ap, szSig);
	(*env)->CallVoidMethodV(env, act, (*env)->GetMethodID(env, cls, szName, szSig), ap);
	va_end(ap);
}

static void PlayBg(JNIEnv* env)
{
	(*env)->CallStaticVoidMethod(env, s_Mng, Mid(env, "SndPlayCall", "(ZIZ)V"), JNI_TRUE, 1, JNI_TRUE);
}

static void WriteSave(JNIEnv* env)
{
	unsigned char ab[SAVE_SIZE];
	PutInt32(ab, s_nItems);
	PutInt32(ab + 4, s_nX);
	PutInt32(ab + 8, s_nY);
	(*env)->CallStaticVoidMethod(env, s_Mng, Mid(env, "WriteFileCall", "(Ljava/lang/String;[B)V"),
		(*env)->NewStringUTF(env, SAVE_FILE), NewBytes(env, ab, SAVE_SIZE));
}

/* loads the save; one of the wrong size is removed */
static void LoadSave(JNIEnv* env)
{
	jstring strName = (*env)->NewStringUTF(env, SAVE_FILE);
	if(!(*env)->CallStaticBooleanMethod(env, s_Mng, Mid(env, "IsFileCall", "(Ljava/lang/String;)Z"), strName))
	{
		Log(env, "no save");
		return;
	}
	jbyteArray ab = (*env)->CallStaticObjectMethod(env, s_Mng, Mid(env, "ReadFileCall", "(Ljava/lang/String;)[B"), strName);
	int n = ab ? (*env)->GetArrayLength(env, ab) : 0;
	if(n != SAVE_SIZE)
	{
		(*env)->CallStaticBooleanMethod(env, s_Mng, Mid(env, "DeleteFileCall", "(Ljava/lang/String;)Z"), strName);
		Log(env, "save of %d bytes removed", n);
		return;
	}
	unsigned char abSave[SAVE_SIZE];
	(*env)->GetByteArrayRegion(env, ab, 0, SAVE_SIZE, (jbyte*)abSave);
	s_nItems = GetInt32(abSave);
	s_nX = GetInt32(abSave + 4);
	s_nY = GetInt32(abSave + 8);
	Log(env, "save loaded: %d items", s_nItems);
}

JNIEXPORT jint JNICALL Java_com_tordero_MoJava_TMng_StartNative(JNIEnv* env, jclass cls, jbyteArray abyHeader, jint nW, jint nH, jint nBackW, jint nBackH)
{
	s_nW = nW;
	s_nH = nH;
	s_nBackW = nBackW;
	s_nBackH = nBackH > BACK_MAX_H ? BACK_MAX_H : nBackH;
	Log(env, "StartNative display %dx%d, back %dx%d", nW, nH, nBackW, nBackH);

	/* the header lists each resource as little-endian (offset, size); the first is the sprite */
	int nLen = abyHeader ? (*env)->GetArrayLength(env, abyHeader) : 0;
	for(int i = 0; i + 8 <= nLen; i += 8)
	{
		unsigned char abPair[8];
		(*env)->GetByteArrayRegion(env, abyHeader, i, 8, (jbyte*)abPair);
		int nOffset = GetInt32(abPair), nSize = GetInt32(abPair + 4);
		jbyteArray ab = (*env)->CallStaticObjectMethod(env, cls, Mid(env, "GetResourceCall", "(II)[B"), nOffset, nSize);
		Log(env, "resource %d: offset %d, size %d, %s", i / 8, nOffset, nSize, ab ? "loaded" : "missing");
		if(i == 0 && ab && nSize >= 12)
		{
			unsigned char abSpr[12];
			(*env)->GetByteArrayRegion(env, ab, 0, 12, (jbyte*)abSpr);
			s_nSprW = GetInt32(abSpr);
			s_nSprH = GetInt32(abSpr + 4);
			memcpy(s_abSprite, abSpr + 8, 4);
		}
		(*env)->DeleteLocalRef(env, ab);
	}

	static const char* aszProp[] = { "model", "provider", "number", "build" };
	char sz[64];
	for(int i = 0; i < 4; i++)
	{
		Prop(env, i, sz, sizeof(sz));
		Log(env, "%s: %s", aszProp[i], sz);
	}
	for(int i = 0; i < 5; i++)
		Log(env, "net state %d: %d", i, (*env)->CallStaticIntMethod(env, cls, Mid(env, "GetNetStateCall", "(I)I"), i));
	Log(env, "memory total %lld, free %lld, low %d",
		(long long)(*env)->CallStaticLongMethod(env, cls, Mid(env, "GetTotalMemCall", "()J")),
		(long long)(*env)->CallStaticLongMethod(env, cls, Mid(env, "GetFreeMemCall", "()J")),
		(*env)->CallStaticBooleanMethod(env, cls, Mid(env, "IsLowMemCall", "()Z")));
	Log(env, "storage total %lld, free %lld",
		(long long)(*env)->CallStaticLongMethod(env, cls, Mid(env, "GetTotalSpaceCall", "()J")),
		(long long)(*env)->CallStaticLongMethod(env, cls, Mid(env, "GetFreeSpaceCall", "()J")));
	Log(env, "time %lld", (long long)(*env)->CallStaticLongMethod(env, cls, Mid(env, "CurTimeCall", "()J")));

	LoadSave(env);

	/* the server comes from the setting cheontwo.server (host:port); unset, no login */
	jclass clsSys = (*env)->FindClass(env, "java/lang/System");
	jstring strServer = (*env)->CallStaticObjectMethod(env, clsSys,
		(*env)->GetStaticMethodID(env, clsSys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
		(*env)->NewStringUTF(env, "cheontwo.server"));
	if(strServer)
	{
		const char* szServer = (*env)->GetStringUTFChars(env, strServer, NULL);
		const char* szColon = strrchr(szServer, ':');
		if(szColon && szColon - szServer < (int)sizeof(s_szHost))
		{
			memcpy(s_szHost, szServer, szColon - szServer);
			s_szHost[szColon - szServer] = 0;
			s_nPort = atoi(szColon + 1);
			__atomic_store_n(&s_bLogin, 1, __ATOMIC_SEQ_CST);
			Log(env, "login queued for %s:%d", s_szHost, s_nPort);
		}
		(*env)->ReleaseStringUTFChars(env, strServer, szServer);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_tordero_CheonTwo_Main_MainNative(JNIEnv* env, jclass cls)
{
	(*env)->CallStaticVoidMethod(env, s_Mng, Mid(env, "SetVolumeCall", "(I)V"), 10);
	PlayBg(env);
	return 0;
}

JNIEXPORT void JNICALL Java_com_tordero_MoJava_TMng_TouchNative(JNIEnv* env, jclass cls, jint nKind, jint nX, jint nY)
{
	if(s_nW <= 0 || s_nH <= 0)	return;
	int nBackX = nX * s_nBackW / s_nW, nBackY = nY * s_nBackH / s_nH;
	Log(env, "touch %d at %d,%d, back %d,%d", nKind, nX, nY, nBackX, nBackY);
	if(nKind == 1)	return;
	s_nX = nBackX;
	s_nY = nBackY;
	if(nKind != 0)	return;

	(*env)->CallStaticVoidMethod(env, cls, Mid(env, "SndPlayCall", "(ZIZ)V"), JNI_FALSE, s_nEf, JNI_FALSE);
	s_nEf = (s_nEf + 1) % EF_COUNT;
	(*env)->CallStaticVoidMethod(env, cls, Mid(env, "VibratorCall", "(I)V"), 30);
	if(nBackX >= s_nBackW - SHOP_SIZE && nBackY < SHOP_SIZE)
	{
		Log(env, "shop: buy %s", ITEM_PID);
		CallMain(env, "CashBuyCall", "(Ljava/lang/String;[BI)V",
			(*env)->NewStringUTF(env, ITEM_PID), NewBytes(env, ITEM_NAME, strlen(ITEM_NAME)), 0);
	}
}

static void FillRect(int nX, int nY, int nW, int nH, const unsigned char* abColor)
{
	for(int y = nY < 0 ? 0 : nY; y < nY + nH && y < s_nBackH; y++)
		for(int x = nX < 0 ? 0 : nX; x < nX + nW && x < s_nBackW; x++)
			memcpy(s_abFrame + 4 * (y * XBUF_SIZE + x), abColor, 4);
}

/* draws the back screen in 512-pixel RGBA rows and hands it over; bFlush is not needed here */
JNIEXPORT jboolean JNICALL Java_com_tordero_MoJava_TMng_RunNative(JNIEnv* env, jclass cls, jbyteArray abyBuf, jboolean bFlush)
{
	static const unsigned char abBack[4] = { 0x20, 0x30, 0x60, 0xff };
	static const unsigned char abShop[4] = { 0xf0, 0xd0, 0x20, 0xff };
	static const unsigned char abMark[4] = { 0x30, 0xc0, 0x40, 0xff };
	FillRect(0, 0, s_nBackW, s_nBackH, abBack);
	FillRect(s_nBackW - SHOP_SIZE, 0, SHOP_SIZE, SHOP_SIZE, abShop);
	for(int i = 0; i < s_nItems && i < 20; i++)
		FillRect(4 + i * 12, 4, 8, 8, abMark);
	if(s_nX >= 0)
		FillRect(s_nX, s_nY, s_nSprW, s_nSprH, s_abSprite);

	jbyteArray ab = NewBytes(env, s_abFrame, XBUF_SIZE * s_nBackH * 4);
	(*env)->CallStaticVoidMethod(env, cls, Mid(env, "FlushCall", "([B)V"), ab);
	(*env)->DeleteLocalRef(env, ab);
	return JNI_TRUE;
}

/* sends the login record (the model name) and checks that the server answers it */
JNIEXPORT void JNICALL Java_com_tordero_MoJava_TMng_NetNative(JNIEnv* env, jclass cls)
{
	if(!__atomic_exchange_n(&s_bLogin, 0, __ATOMIC_SEQ_CST))	return;
	int nRet = (*env)->CallStaticIntMethod(env, cls, Mid(env, "NetConnectCall", "(Ljava/lang/String;I)I"),
		(*env)->NewStringUTF(env, s_szHost), s_nPort);
	if(nRet == -1)
	{
		Log(env, "login: connect to %s:%d gave -1, login dropped", s_szHost, s_nPort);
		return;
	}
	char szModel[64];
	Prop(env, 0, szModel, sizeof(szModel));
	int n = strlen(szModel);
	(*env)->CallStaticIntMethod(env, cls, Mid(env, "NetWriteCall", "([B)I"), NewBytes(env, szModel, n));
	jbyteArray ab = (*env)->CallStaticObjectMethod(env, cls, Mid(env, "NetReadCall", "(I)[B"), n);
	char szAnswer[64] = { 0 };
	if(ab)	(*env)->GetByteArrayRegion(env, ab, 0, n, (jbyte*)szAnswer);
	(*env)->CallStaticIntMethod(env, cls, Mid(env, "NetCloseCall", "()I"));
	Log(env, "login answered: %s", ab && strcmp(szAnswer, szModel) == 0 ? "same bytes" : "wrong bytes");
}

JNIEXPORT void JNICALL Java_com_tordero_MoJava_TMng_PauseNative(JNIEnv* env, jclass cls)
{
	(*env)->CallStaticVoidMethod(env, cls, Mid(env, "SndStopCall", "()V"));
	WriteSave(env);
	Log(env, "paused");
}

JNIEXPORT void JNICALL Java_com_tordero_MoJava_TMng_ResumeNative(JNIEnv* env, jclass cls)
{
	PlayBg(env);
	Log(env, "resumed");
}

JNIEXPORT void JNICALL Java_com_tordero_MoJava_TMng_CashFinishNative(JNIEnv* env, jclass cls)
{
	char sz[32];
	s_nItems++;
	snprintf(sz, sizeof(sz), "%s\n", ITEM_PID);
	(*env)->CallStaticVoidMethod(env, cls, Mid(env, "WriteAddFileCall", "(Ljava/lang/String;[B)V"),
		(*env)->NewStringUTF(env, BUY_LOG), NewBytes(env, sz, strlen(sz)));
	Log(env, "cash finish: %d items", s_nItems);
}

JNIEXPORT void JNICALL Java_com_tordero_MoJava_TMng_CashCancelNative(JNIEnv* env, jclass cls)
{
	Log(env, "cash cancel");
}

JNIEXPORT void JNICALL Java_com_tordero_MoJava_TMng_CloseNative(JNIEnv* env, jclass cls)
{
	WriteSave(env);
	Log(env, "close");
	CallMain(env, "DestroyCall", "(I)V", 0);
}
