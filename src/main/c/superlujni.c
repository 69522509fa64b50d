/*
 * superlujni: the JNI glue between calmenix.Calmenix and SuperLU.
 *
 * Native objects (matrices, options, statistics) are kept in a table; the int handles that the
 * Java side passes around index that table, since a pointer does not fit an int.
 */
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include <slu_ddefs.h>
#include "calmenix_Calmenix.h"

static void **handles = NULL;
static int handleCount = 0;

static jint addHandle(void *object)
{
	handles = realloc(handles, (handleCount + 1) * sizeof(void *));
	handles[handleCount] = object;
	return handleCount++;
}

static void *handle(jint h)
{
	return (h >= 0 && h < handleCount) ? handles[h] : NULL;
}

static int ordinal(JNIEnv *env, jobject e)
{
	jclass c = (*env)->FindClass(env, "java/lang/Enum");
	return (*env)->CallIntMethod(env, e, (*env)->GetMethodID(env, c, "ordinal", "()I"));
}

/* The option fields held as enums, with the names of their Java field and getter. */
static const struct { const char *field, *getter; size_t offset; } ENUM_OPTIONS[] = {
	{ "fact", "getFact", offsetof(superlu_options_t, Fact) },
	{ "equil", "getEquil", offsetof(superlu_options_t, Equil) },
	{ "colPerm", "getColPerm", offsetof(superlu_options_t, ColPerm) },
	{ "trans", "getTrans", offsetof(superlu_options_t, Trans) },
	{ "iterRefine", "getIterRefine", offsetof(superlu_options_t, IterRefine) },
	{ "pivotGrowth", "getPivotGrowth", offsetof(superlu_options_t, PivotGrowth) },
	{ "conditionNumber", "getConditionNumber", offsetof(superlu_options_t, ConditionNumber) },
	{ "rowPerm", "getRowPerm", offsetof(superlu_options_t, RowPerm) },
	{ "symmetricMode", "getSymmetricMode", offsetof(superlu_options_t, SymmetricMode) },
	{ "printStat", "getPrintStat", offsetof(superlu_options_t, PrintStat) },
	{ "replaceTinyPivot", "getReplaceTinyPivot", offsetof(superlu_options_t, ReplaceTinyPivot) },
	{ "solveInitialized", "getSolveInitialized", offsetof(superlu_options_t, SolveInitialized) },
	{ "refineInitialized", "getRefineInitialized", offsetof(superlu_options_t, RefineInitialized) },
	{ "iluNorm", "getIluNorm", offsetof(superlu_options_t, ILU_Norm) },
	{ "iluMilu", "getIluMilu", offsetof(superlu_options_t, ILU_MILU) },
};

/* The option fields held as doubles, by the name of their Java property. */
static const struct { const char *property; size_t offset; } DOUBLE_OPTIONS[] = {
	{ "DiagPivotThresh", offsetof(superlu_options_t, DiagPivotThresh) },
	{ "IluDropTol", offsetof(superlu_options_t, ILU_DropTol) },
	{ "IluFillTol", offsetof(superlu_options_t, ILU_FillTol) },
	{ "IluFillFactor", offsetof(superlu_options_t, ILU_FillFactor) },
};

#define COUNT(a) (sizeof(a) / sizeof((a)[0]))
#define FIELD(options, type, offset) (*(type *) ((char *) (options) + (offset)))

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_dCreateCompColMatrix(JNIEnv *env, jobject self,
		jint m, jint n, jint nnz, jdoubleArray a, jintArray asub, jintArray xa,
		jobject stype, jobject dtype, jobject mtype)
{
	double *values = doubleMalloc(nnz);
	int *rows = intMalloc(nnz);
	int *columns = intMalloc(n + 1);
	(*env)->GetDoubleArrayRegion(env, a, 0, nnz, values);
	(*env)->GetIntArrayRegion(env, asub, 0, nnz, rows);
	(*env)->GetIntArrayRegion(env, xa, 0, n + 1, columns);

	SuperMatrix *A = SUPERLU_MALLOC(sizeof(SuperMatrix));
	dCreate_CompCol_Matrix(A, m, n, nnz, values, rows, columns, ordinal(env, stype),
			ordinal(env, dtype), ordinal(env, mtype));
	return addHandle(A);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_dCreateDenseMatrix(JNIEnv *env, jobject self,
		jint m, jint n, jdoubleArray rhs, jint lrhs, jobject stype, jobject dtype, jobject mtype)
{
	jsize length = (*env)->GetArrayLength(env, rhs);
	double *values = doubleMalloc(length);
	(*env)->GetDoubleArrayRegion(env, rhs, 0, length, values);

	SuperMatrix *B = SUPERLU_MALLOC(sizeof(SuperMatrix));
	dCreate_Dense_Matrix(B, m, n, values, lrhs, ordinal(env, stype), ordinal(env, dtype),
			ordinal(env, mtype));
	return addHandle(B);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_optionsFromJava(JNIEnv *env, jobject self,
		jobject javaOptions, jint result)
{
	superlu_options_t *options = handle(result);
	jclass c = (*env)->GetObjectClass(env, javaOptions);
	char name[64];

	for (size_t i = 0; i < COUNT(ENUM_OPTIONS); i++) {
		jobject value = (*env)->CallObjectMethod(env, javaOptions,
				(*env)->GetMethodID(env, c, ENUM_OPTIONS[i].getter, "()Ljava/lang/Enum;"));
		FIELD(options, int, ENUM_OPTIONS[i].offset) = ordinal(env, value);
	}
	for (size_t i = 0; i < COUNT(DOUBLE_OPTIONS); i++) {
		snprintf(name, sizeof(name), "get%s", DOUBLE_OPTIONS[i].property);
		FIELD(options, double, DOUBLE_OPTIONS[i].offset) = (*env)->CallDoubleMethod(env, javaOptions,
				(*env)->GetMethodID(env, c, name, "()D"));
	}
	options->ILU_DropRule = (*env)->CallIntMethod(env, javaOptions,
			(*env)->GetMethodID(env, c, "getIluDropRule", "()I"));
	return 0;
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_convertToPointer(JNIEnv *env, jobject self,
		jobject javaOptions)
{
	jint h = addHandle(calloc(1, sizeof(superlu_options_t)));
	Java_calmenix_Calmenix_optionsFromJava(env, self, javaOptions, h);
	return h;
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_optionsToJava(JNIEnv *env, jobject self,
		jint h, jobject result)
{
	superlu_options_t *options = handle(h);
	jclass c = (*env)->GetObjectClass(env, result);
	jmethodID setEnum = (*env)->GetMethodID(env, c, "setEnumFieldByValue", "(Ljava/lang/String;I)V");
	char name[64];

	for (size_t i = 0; i < COUNT(ENUM_OPTIONS); i++) {
		(*env)->CallVoidMethod(env, result, setEnum, (*env)->NewStringUTF(env, ENUM_OPTIONS[i].field),
				FIELD(options, int, ENUM_OPTIONS[i].offset));
	}
	for (size_t i = 0; i < COUNT(DOUBLE_OPTIONS); i++) {
		snprintf(name, sizeof(name), "set%s", DOUBLE_OPTIONS[i].property);
		(*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, c, name, "(D)V"),
				FIELD(options, double, DOUBLE_OPTIONS[i].offset));
	}
	(*env)->CallVoidMethod(env, result, (*env)->GetMethodID(env, c, "setIluDropRule", "(I)V"),
			options->ILU_DropRule);
	return 0;
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_getDefaultOptions(JNIEnv *env, jobject self)
{
	superlu_options_t *options = calloc(1, sizeof(superlu_options_t));
	set_default_options(options);
	return addHandle(options);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_optionsSetColPerm(JNIEnv *env, jobject self,
		jint options, jint colPerm)
{
	((superlu_options_t *) handle(options))->ColPerm = colPerm;
	return 0;
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_statInit(JNIEnv *env, jobject self)
{
	SuperLUStat_t *stat = SUPERLU_MALLOC(sizeof(SuperLUStat_t));
	StatInit(stat);
	return addHandle(stat);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_dgssv(JNIEnv *env, jobject self, jint options,
		jint A_pt, jintArray perm_c, jintArray perm_r, jintArray L, jintArray U, jint B,
		jint stat, jintArray info)
{
	SuperMatrix *A = handle(A_pt);
	int *permC = intMalloc(A->ncol);
	int *permR = intMalloc(A->nrow);
	SuperMatrix *factorL = SUPERLU_MALLOC(sizeof(SuperMatrix));
	SuperMatrix *factorU = SUPERLU_MALLOC(sizeof(SuperMatrix));
	int status = 0;

	dgssv(handle(options), A, permC, permR, factorL, factorU, handle(B), handle(stat), &status);

	(*env)->SetIntArrayRegion(env, perm_c, 0, A->ncol, permC);
	(*env)->SetIntArrayRegion(env, perm_r, 0, A->nrow, permR);
	SUPERLU_FREE(permC);
	SUPERLU_FREE(permR);

	jint hL = addHandle(factorL), hU = addHandle(factorU);
	(*env)->SetIntArrayRegion(env, L, 0, 1, &hL);
	(*env)->SetIntArrayRegion(env, U, 0, 1, &hU);
	(*env)->SetIntArrayRegion(env, info, 0, 1, &status);
	return status;
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_dDenseMatrixToJava(JNIEnv *env, jobject self,
		jint B_pt, jdoubleArray B)
{
	SuperMatrix *matrix = handle(B_pt);
	DNformat *store = matrix->Store;
	jsize length = (*env)->GetArrayLength(env, B);
	if (length > store->lda * matrix->ncol)
		length = store->lda * matrix->ncol;
	(*env)->SetDoubleArrayRegion(env, B, 0, length, store->nzval);
	return 0;
}

static jint print(JNIEnv *env, jstring s, jint h, void (*printer)(char *, SuperMatrix *))
{
	const char *what = (*env)->GetStringUTFChars(env, s, NULL);
	printer((char *) what, handle(h));
	(*env)->ReleaseStringUTFChars(env, s, what);
	return 0;
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_dPrintCompColMatrix(JNIEnv *env, jobject self,
		jstring s, jint A_pt)
{
	return print(env, s, A_pt, dPrint_CompCol_Matrix);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_dPrintSuperNodeMatrix(JNIEnv *env, jobject self,
		jstring s, jint A_pt)
{
	return print(env, s, A_pt, dPrint_SuperNode_Matrix);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_dPrintDenseMatrix(JNIEnv *env, jobject self,
		jstring s, jint B_pt)
{
	return print(env, s, B_pt, dPrint_Dense_Matrix);
}

/* Releases the struct behind a handle itself and forgets the handle. */
static jint release(jint h)
{
	SUPERLU_FREE(handle(h));
	handles[h] = NULL;
	return 0;
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_destroyCompColMatrix(JNIEnv *env, jobject self,
		jint A_pt)
{
	Destroy_CompCol_Matrix(handle(A_pt));
	return release(A_pt);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_destroySuperMatrixStore(JNIEnv *env, jobject self,
		jint B_pt)
{
	SuperMatrix *matrix = handle(B_pt);
	/* The values of a dense matrix were copied here from Java, so nothing else frees them. */
	if (matrix->Stype == SLU_DN)
		SUPERLU_FREE(((DNformat *) matrix->Store)->nzval);
	Destroy_SuperMatrix_Store(matrix);
	return release(B_pt);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_destroySuperNodeMatrix(JNIEnv *env, jobject self,
		jint L_pt)
{
	Destroy_SuperNode_Matrix(handle(L_pt));
	return release(L_pt);
}

JNIEXPORT jint JNICALL Java_calmenix_Calmenix_statFree(JNIEnv *env, jobject self, jint stat_pt)
{
	StatFree(handle(stat_pt));
	return release(stat_pt);
}

/* Solves one small fixed system, [[4, 1], [2, 3]] x = (1, 2), and returns dgssv's info. */
JNIEXPORT jint JNICALL Java_calmenix_Calmenix_test1(JNIEnv *env, jobject self)
{
	double *a = doubleMalloc(4), *b = doubleMalloc(2);
	int *asub = intMalloc(4), *xa = intMalloc(3);
	int perm_c[2], perm_r[2], info;
	double values[] = { 4, 2, 1, 3 }, rhs[] = { 1, 2 };
	int rows[] = { 0, 1, 0, 1 }, columns[] = { 0, 2, 4 };
	SuperMatrix A, B, L, U;
	superlu_options_t options;
	SuperLUStat_t stat;

	memcpy(a, values, sizeof(values));
	memcpy(b, rhs, sizeof(rhs));
	memcpy(asub, rows, sizeof(rows));
	memcpy(xa, columns, sizeof(columns));
	dCreate_CompCol_Matrix(&A, 2, 2, 4, a, asub, xa, SLU_NC, SLU_D, SLU_GE);
	dCreate_Dense_Matrix(&B, 2, 1, b, 2, SLU_DN, SLU_D, SLU_GE);
	set_default_options(&options);
	StatInit(&stat);

	dgssv(&options, &A, perm_c, perm_r, &L, &U, &B, &stat, &info);

	Destroy_CompCol_Matrix(&A);
	Destroy_SuperMatrix_Store(&B);
	SUPERLU_FREE(b);
	if (info == 0) {
		Destroy_SuperNode_Matrix(&L);
		Destroy_CompCol_Matrix(&U);
	}
	StatFree(&stat);
	return info;
}
