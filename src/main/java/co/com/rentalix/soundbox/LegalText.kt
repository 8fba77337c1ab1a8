/*
 * Supplies the two legal texts shown to the merchant as ready-made Spanish strings, each with a
 * matching title constant. The data-policy text is rebuilt on every call to data, because its
 * first section depends on the contact passed in. The terms text takes no input and is built once,
 * when the object is first initialized. No mutable state is kept, so the members can be read in
 * any order.
 */
package co.com.rentalix.soundbox

/**
 * Texto de los dos documentos que el comercio autoriza antes de poder usar la app:
 * los Términos y Condiciones y la Política de Tratamiento de Datos Personales.
 */
object LegalText {

    fun data(contact: String): String = """
POLÍTICA DE TRATAMIENTO DE DATOS PERSONALES — ACME SOUNDBOX
(Ley 1581 de 2012, Decreto 1377 de 2013 y normas que los reglamentan)

1. Responsable
ACME S.A.S., Colombia.${
        if (contact.isNotBlank()) "\nContacto para consultas y reclamos: $contact"
        else "\nContacto: por los canales que ACME te haya suministrado."
    }

2. Datos que se tratan
• Del comercio: nombre del negocio, del propietario y ciudad, registrados por ACME.
• De este celular: modelo, identificador de vinculación, estado de conexión y hora de la última comunicación.
• Del uso: cuántas veces sonó el parlante (por día y en total) y la fecha y hora del último aviso.

3. Qué NO se guarda
ACME no almacena los montos de los pagos, ni los nombres de quienes pagan, ni el contenido de tus mensajes. El texto de las notificaciones y SMS de Nequi se lee solo en este celular para detectar el pago. Al servidor se envía únicamente el valor y el canal del pago, para evitar contarlo dos veces; ese valor no se almacena. Los últimos 20 pagos que ves en la app quedan guardados solo en este celular.

4. Finalidades
Prestar el servicio de aviso de pagos, evitar avisos duplicados, controlar la mensualidad, dar soporte técnico y mantener la seguridad del sistema.

5. Datos sensibles
No se recolectan datos sensibles. Tu autorización es facultativa, pero sin ella no es posible prestar el servicio.

6. Derechos del titular
Puedes conocer, actualizar y rectificar tus datos; solicitar prueba de la autorización; ser informado del uso que se les da; presentar quejas ante la Superintendencia de Industria y Comercio; revocar la autorización y solicitar la supresión de tus datos cuando no exista un deber legal de conservarlos; y acceder gratuitamente a ellos.

7. Terceros
ACME usa proveedores de infraestructura para operar los servidores. No vende ni cede tus datos a terceros con fines comerciales.

8. Conservación
Los datos se conservan mientras dure el servicio y el tiempo que exija la ley. Al desvincular este celular se borran los datos guardados en él. En el servidor se conservan el contador de avisos y los registros de facturación mientras exista la relación comercial o una obligación legal.

9. Seguridad
La comunicación va cifrada (HTTPS) y cada celular firma sus envíos con una clave propia guardada en el almacén seguro de Android.

10. Autorización
Al marcar la casilla de autorización y vincular este celular, autorizas de manera previa, expresa e informada el tratamiento descrito. Puedes revocarla en cualquier momento solicitándolo a ACME.
""".trimIndent()

    /**
     * Heading for the text returned by data. Keep it in step with the first line of that text if
     * either is renamed.
     */
    const val DATA_TITLE = "Política de Tratamiento de Datos"
    /**
     * Heading for TERMS. Like DATA_TITLE, it is a compile-time constant, so a change takes effect
     * only when the code using it is recompiled.
     */
    const val TERMS_TITLE = "Términos y Condiciones"

    /**
     * This has to be a plain val, not const, because trimIndent is a function call and cannot be
     * evaluated at compile time. It is computed once when LegalText initializes and needs no
     * parameter, since nothing in it depends on the contact.
     */
    val TERMS: String = """
TÉRMINOS Y CONDICIONES DE USO — ACME SOUNDBOX

1. Quién presta el servicio
ACME S.A.S. (en adelante, ACME), sociedad colombiana, presta el servicio ACME Soundbox.

2. Qué hace la aplicación
La aplicación detecta pagos recibidos leyendo, en este celular, (a) las notificaciones de la app Nequi y (b) los mensajes de texto (SMS) de Nequi. Cuando detecta un pago, avisa al sistema ACME Soundbox de tu comercio para que suene el parlante y se sume al contador de avisos.

3. Permisos que debes mantener activos
Para funcionar, la app necesita: acceso a las notificaciones, permiso de SMS (si tu celular fue configurado para leer SMS), mostrar el aviso de servicio activo, batería «sin restricciones» e inicio automático (en las marcas que lo exigen). Si desactivas alguno, Android puede dormir la app y los pagos podrían no ser detectados. ACME no responde por avisos que no se produzcan por esta causa.

4. Alcance y limitaciones
ACME Soundbox es una herramienta de apoyo. No reemplaza la verificación del pago en tu app de Nequi o en tu banco. El aviso puede fallar o retrasarse por cambios en el formato de los mensajes, falta de internet, ahorro de batería, apagado del celular u otras causas ajenas a ACME. Eres responsable de confirmar el pago antes de entregar un producto o servicio.
ACME no es una entidad financiera, no procesa ni custodia dinero y no tiene vínculo con Nequi, Bancolombia ni Bre-B. Esas marcas pertenecen a sus titulares.

5. Uso adecuado
Úsala solo en un celular propio o autorizado por su dueño. El código de vinculación es personal e intransferible. No puedes manipular, copiar, descompilar ni usar la app para suplantar pagos o engañar a terceros.

6. Suscripción y suspensión
El servicio se presta mediante una mensualidad según el acuerdo comercial con ACME. ACME puede suspender el servicio por mora en el pago o por uso indebido, informándote previamente cuando sea posible.

7. Seguridad
La clave de este celular se guarda cifrada en el almacén seguro de Android. Si pierdes el celular o dejas de usarlo, avisa a ACME para revocarlo.

8. Cambios
ACME puede actualizar estos términos. La versión vigente es la que aparece en la app.

9. Ley aplicable
Estos términos se rigen por las leyes de la República de Colombia.
""".trimIndent()
}
