package co.com.rentalix.soundbox

/**
 * Endpoints, contacto y remitentes de la app.
 */
object AppConfig {
    /** Base del API, sin barra final. */
    const val API_BASE = "https://api.example"

    /**
     * Versión de los Términos y Condiciones + Política de Tratamiento de Datos.
     */
    const val LEGAL_VERSION: String = "2026-10"

    /**
     * Correo de contacto para consultas y reclamos sobre tratamiento de datos.
     */
    const val CONTACT_EMAIL: String = "contacto@empresa.example"

    /** Remitentes de los SMS de Nequi. */
    val NEQUI_SMS_SENDERS: Set<String> = setOf("85954", "890806")

    /**
     * Subcadena con la que se reconoce el identificador de paquete de Nequi.
     */
    const val NEQUI_PACKAGE_HINT: String = "nequi"
}
