/*
 * Turns bundled and downloaded JSON into formula lists. The special-character list comes from an
 * app asset, and each of its first forty entries gets a drawable by position. The downloaded
 * catalog is read into LatexMetadatas and reduced to the four lists of a LatexCache. The parser
 * returns null rather than throwing, which LatexJsonLoader treats as a reason to download again or
 * to report an error.
 */
package com.obnevio.peltelio.latex

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.R
import com.obnevio.peltelio.latex.bean.Latex
import com.obnevio.peltelio.latex.bean.LatexCache
import com.obnevio.peltelio.latex.bean.LatexMetadatas
import logging3.Timber as Logger
import java.io.File

object LatexUtil {

    /**
     * 加载特殊字符
     */
    fun loadSpecialCharacters(context: Context): ArrayList<Latex> {
        // Reads the whole asset and decodes it as UTF-8; a missing asset throws, since nothing
        // here catches it.
        val jsonString = context.assets.open("latex/special_characters.json").use { String(it.readBytes()) }
        // The anonymous TypeToken subclass keeps the ArrayList<Latex> element type, which erasure
        // would drop from a plain class literal, so Gson builds Latex objects rather than maps.
        val specialCharactersType = object : TypeToken<ArrayList<Latex>>() {}.type
        val specialCharacters = Gson().fromJson<ArrayList<Latex>>(jsonString, specialCharactersType)
        // Icons are bound by index, so the asset must list at least forty entries in this exact
        // order: fewer entries throw IndexOutOfBoundsException, a reordered file shows the wrong
        // icons, and entries past index 39 are left unchanged.
        specialCharacters[0].imgResId = R.drawable.ic_latex_alpha
        specialCharacters[1].imgResId = R.drawable.ic_latex_beta
        specialCharacters[2].imgResId = R.drawable.ic_latex_gamma
        specialCharacters[3].imgResId = R.drawable.ic_latex_delta
        specialCharacters[4].imgResId = R.drawable.ic_latex_epsilon
        specialCharacters[5].imgResId = R.drawable.ic_latex_varepsilon
        specialCharacters[6].imgResId = R.drawable.ic_latex_zeta
        specialCharacters[7].imgResId = R.drawable.ic_latex_eta
        specialCharacters[8].imgResId = R.drawable.ic_latex_theta
        specialCharacters[9].imgResId = R.drawable.ic_latex_vartheta
        specialCharacters[10].imgResId = R.drawable.ic_latex_iota
        specialCharacters[11].imgResId = R.drawable.ic_latex_kappa
        specialCharacters[12].imgResId = R.drawable.ic_latex_lambda
        specialCharacters[13].imgResId = R.drawable.ic_latex_mu
        specialCharacters[14].imgResId = R.drawable.ic_latex_nu
        specialCharacters[15].imgResId = R.drawable.ic_latex_xi
        specialCharacters[16].imgResId = R.drawable.ic_latex_pi
        specialCharacters[17].imgResId = R.drawable.ic_latex_varpi
        specialCharacters[18].imgResId = R.drawable.ic_latex_rho
        specialCharacters[19].imgResId = R.drawable.ic_latex_varrho
        specialCharacters[20].imgResId = R.drawable.ic_latex_sigma
        specialCharacters[21].imgResId = R.drawable.ic_latex_varsigma
        specialCharacters[22].imgResId = R.drawable.ic_latex_tau
        specialCharacters[23].imgResId = R.drawable.ic_latex_upsilon
        specialCharacters[24].imgResId = R.drawable.ic_latex_phi
        specialCharacters[25].imgResId = R.drawable.ic_latex_varphi
        specialCharacters[26].imgResId = R.drawable.ic_latex_chi
        specialCharacters[27].imgResId = R.drawable.ic_latex_psi
        specialCharacters[28].imgResId = R.drawable.ic_latex_omega
        specialCharacters[29].imgResId = R.drawable.ic_latex_gamma_b
        specialCharacters[30].imgResId = R.drawable.ic_latex_delta_b
        specialCharacters[31].imgResId = R.drawable.ic_latex_theta_b
        specialCharacters[32].imgResId = R.drawable.ic_latex_lambda_b
        specialCharacters[33].imgResId = R.drawable.ic_latex_xi_b
        specialCharacters[34].imgResId = R.drawable.ic_latex_pi_b
        specialCharacters[35].imgResId = R.drawable.ic_latex_sigma_b
        specialCharacters[36].imgResId = R.drawable.ic_latex_upsilon_b
        specialCharacters[37].imgResId = R.drawable.ic_latex_phi_b
        specialCharacters[38].imgResId = R.drawable.ic_latex_psi_b
        specialCharacters[39].imgResId = R.drawable.ic_latex_omega_b
        return specialCharacters
    }

    /**
     * 解析latex json文件，任一分类缺失或解析出错时返回null
     */
    @WorkerThread
    fun parseLatexCache(file: File): LatexCache? {
        return try {
            // Failures in reading, malformed JSON, or a field Gson left null all end in the
            // Throwable catch below and yield null.
            val jsonString = file.readText()
            val latexCache = Gson().fromJson(jsonString, LatexMetadatas::class.java)

            // 解析运算符
            val smallFormulaLatex = latexCache.metadatas.firstOrNull { it.type == "operator" }?.metadata?.firstOrNull()?.latexs
            if (smallFormulaLatex == null || smallFormulaLatex.isEmpty()) {
                if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "parse latex operator error")
                return null
            }

            // 解析关系符号
            val relationSymbolLatex = latexCache.metadatas.firstOrNull { it.type == "logicalRelation" }?.metadata?.firstOrNull()?.latexs
            if (relationSymbolLatex == null || relationSymbolLatex.isEmpty()) {
                if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "parse latex relation symbol error")
                return null
            }

            // 解析中公式
            val mediumFormulaLatex = latexCache.metadatas.firstOrNull { it.type == "commonFormula" }?.metadata?.firstOrNull { it.name == "simple_function" }?.latexs
            if (mediumFormulaLatex == null || mediumFormulaLatex.isEmpty()) {
                if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "parse latex medium formula error")
                return null
            }

            // 解析大公式
            val largeFormulaLatex = latexCache.metadatas.firstOrNull { it.type == "commonFormula" }?.metadata?.firstOrNull { it.name == "common_function" }?.latexs
            if (largeFormulaLatex == null || largeFormulaLatex.isEmpty()) {
                if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "parse latex large formula error")
                return null
            }

            // The lists are passed by position in the order operator, relation, simple_function,
            // common_function, so LatexCache's constructor order must match.
            LatexCache(smallFormulaLatex, relationSymbolLatex, mediumFormulaLatex, largeFormulaLatex)
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "parse latex json file error : $e")
            null
        }
    }
}
