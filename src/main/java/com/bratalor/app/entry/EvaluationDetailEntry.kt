package com.bratalor.app.entry

//测评详情实体类
data class EvaluationDetailEntry(val evaluate: String,//测评语
                       val id: Int,
                       val mark_id: String,
                       val mark_name: List<String>,
                       val patient_id: Int,
                       val patient_img: String,
                       val patient_name: String,
                       val question_id: Int,
                       val star: Int)
