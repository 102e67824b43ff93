// Stand-in for ML Kit's document scanner options (the scanner is not served for this host).
package com.google.mlkit.vision.documentscanner;

public final class GmsDocumentScannerOptions {
    public static final int SCANNER_MODE_FULL = 1;
    public static final int RESULT_FORMAT_JPEG = 101;

    final int modo, formatos, paginas;
    final boolean galeria;

    private GmsDocumentScannerOptions(Builder b) { modo = b.modo; formatos = b.formatos; paginas = b.paginas; galeria = b.galeria; }

    public static final class Builder {
        private int modo = SCANNER_MODE_FULL, formatos = RESULT_FORMAT_JPEG, paginas = 0;
        private boolean galeria;

        public Builder setScannerMode(int modo) { this.modo = modo; return this; }
        /**
         * Only the first format is kept and the rest are ignored, unlike ML Kit, which returns
         * each format that was asked for.
         */
        public Builder setResultFormats(int formato, int... outros) { this.formatos = formato; return this; }
        public Builder setGalleryImportAllowed(boolean permitir) { this.galeria = permitir; return this; }
        public Builder setPageLimit(int limite) { this.paginas = limite; return this; }
        public GmsDocumentScannerOptions build() { return new GmsDocumentScannerOptions(this); }
    }
}
