package com.welvoto.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int acento = 0x7f06001b;

        public static int grafite = 0x7f060043;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_agora = 0x7f08006d;

        public static int ic_alerta = 0x7f08006e;

        public static int ic_arranque = 0x7f08006f;

        public static int ic_bomba = 0x7f080070;

        public static int ic_cadeado = 0x7f080071;

        public static int ic_calendario = 0x7f080072;

        public static int ic_cama = 0x7f080079;

        public static int ic_chavena = 0x7f08007a;

        public static int ic_compras = 0x7f08007b;

        public static int ic_descida = 0x7f08007c;

        public static int ic_despesas = 0x7f08007d;

        public static int ic_disponivel = 0x7f08007e;

        public static int ic_documentos = 0x7f08007f;

        public static int ic_duas_semanas = 0x7f080080;

        public static int ic_empresa = 0x7f080081;

        public static int ic_folha = 0x7f080082;

        public static int ic_garfo = 0x7f080083;

        public static int ic_grelha = 0x7f080084;

        public static int ic_lapis = 0x7f080085;

        public static int ic_launcher_fundo = 0x7f080086;

        public static int ic_launcher_mono = 0x7f080087;

        public static int ic_launcher_simbolo = 0x7f080088;

        public static int ic_martelos = 0x7f080089;

        public static int ic_notificacao = 0x7f08008a;

        public static int ic_parque = 0x7f08008b;

        public static int ic_perfil = 0x7f08008c;

        public static int ic_rota = 0x7f08008d;

        public static int ic_semana = 0x7f08008e;

        public static int ic_subida = 0x7f08008f;

        public static int ic_tempos = 0x7f080090;

        public static int ic_viagem = 0x7f080091;

        public static int ic_volante = 0x7f080092;

        public static int olho = 0x7f0800a0;

        public static int olho_fechado = 0x7f0800a1;

        public static int widget_fundo = 0x7f0800a5;
    }

    public static final class font {
        private font() {}

        public static int instrument_sans = 0x7f090000;
    }

    public static final class id {
        private id() {}

        public static int widget_colega = 0x7f0a00cc;

        public static int widget_estado = 0x7f0a00cd;

        public static int widget_hora = 0x7f0a00ce;

        public static int widget_icone = 0x7f0a00cf;

        public static int widget_linha1 = 0x7f0a00d0;

        public static int widget_linha2 = 0x7f0a00d1;

        public static int widget_linha3 = 0x7f0a00d2;

        public static int widget_nota1 = 0x7f0a00d3;

        public static int widget_nota2 = 0x7f0a00d4;

        public static int widget_nota3 = 0x7f0a00d5;

        public static int widget_raiz = 0x7f0a00d6;

        public static int widget_rotulo1 = 0x7f0a00d7;

        public static int widget_rotulo2 = 0x7f0a00d8;

        public static int widget_rotulo3 = 0x7f0a00d9;

        public static int widget_valor1 = 0x7f0a00da;

        public static int widget_valor2 = 0x7f0a00db;

        public static int widget_valor3 = 0x7f0a00dc;
    }

    public static final class layout {
        private layout() {}

        public static int widget_tempos = 0x7f0d0032;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
    }

    public static final class string {
        private string() {}

        public static int agora_corrigir = 0x7f0f001b;

        public static int agora_de = 0x7f0f001c;

        public static int agora_desde = 0x7f0f001d;

        public static int agora_marcar = 0x7f0f001e;

        public static int agora_sem_registo = 0x7f0f001f;

        public static int agora_titulo = 0x7f0f0020;

        public static int alerta_compensacao = 0x7f0f0021;

        public static int alerta_compensacao_excedido = 0x7f0f0022;

        public static int alerta_dia = 0x7f0f0023;

        public static int alerta_dia_excedido = 0x7f0f0024;

        public static int alerta_folha_itinerario = 0x7f0f0025;

        public static int alerta_fora_561 = 0x7f0f0026;

        public static int alerta_fora_561_nota = 0x7f0f0027;

        public static int alerta_fora_561_titulo = 0x7f0f0028;

        public static int alerta_repouso_diario = 0x7f0f0029;

        public static int alerta_repouso_diario_25h = 0x7f0f002a;

        public static int alerta_repouso_diario_25h_excedido = 0x7f0f002b;

        public static int alerta_repouso_diario_excedido = 0x7f0f002c;

        public static int alerta_repouso_semanal = 0x7f0f002d;

        public static int alerta_repouso_semanal_12dias = 0x7f0f002e;

        public static int alerta_repouso_semanal_12dias_excedido = 0x7f0f002f;

        public static int alerta_repouso_semanal_excedido = 0x7f0f0030;

        public static int alerta_seguida = 0x7f0f0031;

        public static int alerta_seguida_excedido = 0x7f0f0032;

        public static int alerta_seguida_noturna = 0x7f0f0033;

        public static int alerta_seguida_noturna_excedido = 0x7f0f0034;

        public static int alerta_seguida_parte = 0x7f0f0035;

        public static int alerta_seguida_parte_excedido = 0x7f0f0036;

        public static int alerta_semana = 0x7f0f0037;

        public static int alerta_semana_excedido = 0x7f0f0038;

        public static int alerta_trabalho_diario = 0x7f0f0039;

        public static int alerta_trabalho_diario_excedido = 0x7f0f003a;

        public static int alerta_trabalho_media = 0x7f0f003b;

        public static int alerta_trabalho_media_excedido = 0x7f0f003c;

        public static int alerta_trabalho_noturno = 0x7f0f003d;

        public static int alerta_trabalho_noturno_antes = 0x7f0f003e;

        public static int alerta_trabalho_noturno_excedido = 0x7f0f003f;

        public static int alerta_trabalho_noturno_ja = 0x7f0f0040;

        public static int alerta_trabalho_seguido = 0x7f0f0041;

        public static int alerta_trabalho_seguido_excedido = 0x7f0f0042;

        public static int alerta_trabalho_semana = 0x7f0f0043;

        public static int alerta_trabalho_semana_excedido = 0x7f0f0044;

        public static int anel_pausa = 0x7f0f0046;

        public static int anel_repouso = 0x7f0f0047;

        public static int anel_seguida = 0x7f0f0048;

        public static int anexo_a_guardar = 0x7f0f0049;

        public static int anexo_abrir = 0x7f0f004a;

        public static int anexo_digitalizar = 0x7f0f004b;

        public static int anexo_falhou = 0x7f0f004c;

        public static int anexo_fechar = 0x7f0f004d;

        public static int anexo_ficheiro = 0x7f0f004e;

        public static int anexo_foto = 0x7f0f004f;

        public static int anexo_grande = 0x7f0f0050;

        public static int anexo_guardar = 0x7f0f0051;

        public static int anexo_nao_esta = 0x7f0f0052;

        public static int anexo_nota = 0x7f0f0053;

        public static int anexo_tirar = 0x7f0f0054;

        public static int app_name = 0x7f0f0055;

        public static int arquivo_data = 0x7f0f0056;

        public static int arquivo_editar = 0x7f0f0057;

        public static int arquivo_ficheiros = 0x7f0f0058;

        public static int arquivo_juntar = 0x7f0f0059;

        public static int arquivo_nota = 0x7f0f005a;

        public static int arquivo_sem_ficheiros = 0x7f0f005b;

        public static int arquivo_tipo = 0x7f0f005c;

        public static int arquivo_titulo = 0x7f0f005d;

        public static int arquivo_titulo_campo = 0x7f0f005e;

        public static int arquivo_titulo_dica = 0x7f0f005f;

        public static int artigo_acucar = 0x7f0f0060;

        public static int artigo_agua = 0x7f0f0061;

        public static int artigo_arroz = 0x7f0f0062;

        public static int artigo_atum = 0x7f0f0063;

        public static int artigo_azeite = 0x7f0f0064;

        public static int artigo_bolachas = 0x7f0f0065;

        public static int artigo_cafe = 0x7f0f0066;

        public static int artigo_cereais = 0x7f0f0067;

        public static int artigo_chourico = 0x7f0f0068;

        public static int artigo_detergente_loica = 0x7f0f0069;

        public static int artigo_feijao = 0x7f0f006a;

        public static int artigo_fiambre = 0x7f0f006b;

        public static int artigo_fruta = 0x7f0f006c;

        public static int artigo_frutos_secos = 0x7f0f006d;

        public static int artigo_gas_fogareiro = 0x7f0f006e;

        public static int artigo_gel_banho = 0x7f0f006f;

        public static int artigo_iogurtes = 0x7f0f0070;

        public static int artigo_leite = 0x7f0f0071;

        public static int artigo_manteiga = 0x7f0f0072;

        public static int artigo_massa = 0x7f0f0073;

        public static int artigo_ovos = 0x7f0f0074;

        public static int artigo_pao = 0x7f0f0075;

        public static int artigo_pao_forma = 0x7f0f0076;

        public static int artigo_papel_cozinha = 0x7f0f0077;

        public static int artigo_papel_higienico = 0x7f0f0078;

        public static int artigo_pasta_dentes = 0x7f0f0079;

        public static int artigo_pratos_copos = 0x7f0f007a;

        public static int artigo_queijo = 0x7f0f007b;

        public static int artigo_sacos_lixo = 0x7f0f007c;

        public static int artigo_salada = 0x7f0f007d;

        public static int artigo_salsichas = 0x7f0f007e;

        public static int artigo_sopa = 0x7f0f007f;

        public static int artigo_sumos = 0x7f0f0080;

        public static int artigo_toalhitas = 0x7f0f0081;

        public static int artigo_tomate = 0x7f0f0082;

        public static int atualizacao_a_descarregar = 0x7f0f0083;

        public static int atualizacao_atualizar = 0x7f0f0084;

        public static int atualizacao_depois = 0x7f0f0085;

        public static int atualizacao_erro = 0x7f0f0086;

        public static int atualizacao_texto = 0x7f0f0087;

        public static int atualizacao_titulo = 0x7f0f0088;

        public static int atualizacao_titulo_loja = 0x7f0f0089;

        public static int avaliacao_1 = 0x7f0f008b;

        public static int avaliacao_2 = 0x7f0f008c;

        public static int avaliacao_3 = 0x7f0f008d;

        public static int avaliacao_4 = 0x7f0f008e;

        public static int avaliacao_5 = 0x7f0f008f;

        public static int aviso_apagada_compra = 0x7f0f0090;

        public static int aviso_apagado = 0x7f0f0091;

        public static int aviso_apagado_artigo = 0x7f0f0092;

        public static int aviso_apagado_cliente = 0x7f0f0093;

        public static int aviso_apagado_custo = 0x7f0f0094;

        public static int aviso_apagado_documento = 0x7f0f0095;

        public static int aviso_apagado_frete = 0x7f0f0096;

        public static int aviso_apagado_gasto = 0x7f0f0097;

        public static int aviso_apagado_restaurante = 0x7f0f0098;

        public static int aviso_desfazer = 0x7f0f0099;

        public static int aviso_folha_reaberta = 0x7f0f009a;

        public static int aviso_guardado = 0x7f0f009b;

        public static int aviso_marcado = 0x7f0f009c;

        public static int aviso_retomado = 0x7f0f009d;

        public static int aviso_sem_guardar = 0x7f0f009e;

        public static int avisos_a_ligar = 0x7f0f009f;

        public static int avisos_bloqueado = 0x7f0f00a0;

        public static int avisos_corpo = 0x7f0f00a1;

        public static int avisos_desligado = 0x7f0f00a2;

        public static int avisos_desligar = 0x7f0f00a3;

        public static int avisos_falhou = 0x7f0f00a4;

        public static int avisos_instalar = 0x7f0f00a5;

        public static int avisos_ligado = 0x7f0f00a6;

        public static int avisos_ligar = 0x7f0f00a7;

        public static int avisos_sem_conta = 0x7f0f00a8;

        public static int avisos_sem_suporte = 0x7f0f00a9;

        public static int avisos_teste_corpo = 0x7f0f00aa;

        public static int avisos_teste_titulo = 0x7f0f00ab;

        public static int avisos_titulo_dias = 0x7f0f00ac;

        public static int avisos_titulo_hoje = 0x7f0f00ad;

        public static int botao_conducao = 0x7f0f00ae;

        public static int botao_disponibilidade = 0x7f0f00af;

        public static int botao_outro_trabalho = 0x7f0f00b0;

        public static int botao_pausa = 0x7f0f00b1;

        public static int botao_repouso = 0x7f0f00b2;

        public static int cadeado_a_receber = 0x7f0f00b3;

        public static int cadeado_conducao = 0x7f0f00b4;

        public static int cadeado_conducao_dias = 0x7f0f00b5;

        public static int cadeado_despesas = 0x7f0f00b6;

        public static int cadeado_excel = 0x7f0f00b7;

        public static int cadeado_experiencia = 0x7f0f00b8;

        public static int cadeado_experiencia_acabou = 0x7f0f00b9;

        public static int cadeado_mes = 0x7f0f00ba;

        public static int cadeado_preco = 0x7f0f00bb;

        public static int cadeado_quinzena = 0x7f0f00bc;

        public static int cadeado_resumo = 0x7f0f00bd;

        public static int cadeado_sem_conta = 0x7f0f00be;

        public static int cadeado_simulado = 0x7f0f00bf;

        public static int cadeado_titulo = 0x7f0f00c0;

        public static int cadeado_titulo_sem_conta = 0x7f0f00c1;

        public static int cadeado_ver_planos = 0x7f0f00c2;

        public static int carro_comecar_pausa = 0x7f0f00cb;

        public static int carro_comecar_repouso = 0x7f0f00cc;

        public static int carro_erro = 0x7f0f00cd;

        public static int carro_ja_marcado = 0x7f0f00ce;

        public static int carro_marcar = 0x7f0f00cf;

        public static int carro_navegar = 0x7f0f00d0;

        public static int carro_sem_navegacao = 0x7f0f00d1;

        public static int carro_sem_rota = 0x7f0f00d2;

        public static int categoria_adiantamento = 0x7f0f00d3;

        public static int categoria_alimentacao = 0x7f0f00d4;

        public static int categoria_alojamento = 0x7f0f00d5;

        public static int categoria_duche = 0x7f0f00d6;

        public static int categoria_estacionamento = 0x7f0f00d7;

        public static int categoria_lavagem = 0x7f0f00d8;

        public static int categoria_multa = 0x7f0f00d9;

        public static int categoria_outro = 0x7f0f00da;

        public static int categoria_portagem = 0x7f0f00db;

        public static int categoria_reparacao = 0x7f0f00dc;

        public static int cliente_editar = 0x7f0f00dd;

        public static int cliente_ja_existe = 0x7f0f00de;

        public static int cliente_nao_apaga = 0x7f0f00df;

        public static int cliente_nif = 0x7f0f00e0;

        public static int cliente_nome = 0x7f0f00e1;

        public static int cliente_prazo = 0x7f0f00e2;

        public static int cliente_prazo_n = 0x7f0f00e3;

        public static int cliente_prazo_nota = 0x7f0f00e4;

        public static int compras_a_vencer_1 = 0x7f0f00f9;

        public static int compras_a_vencer_n = 0x7f0f00fa;

        public static int compras_acabou = 0x7f0f00fb;

        public static int compras_acabou_aviso = 0x7f0f00fc;

        public static int compras_acabou_rotulo = 0x7f0f00fd;

        public static int compras_artigo = 0x7f0f00fe;

        public static int compras_artigos_1 = 0x7f0f00ff;

        public static int compras_artigos_n = 0x7f0f0100;

        public static int compras_camiao = 0x7f0f0101;

        public static int compras_camiao_vazio = 0x7f0f0102;

        public static int compras_casa = 0x7f0f0103;

        public static int compras_casa_curto = 0x7f0f0104;

        public static int compras_casa_nota = 0x7f0f0105;

        public static int compras_copiada = 0x7f0f0106;

        public static int compras_data = 0x7f0f0107;

        public static int compras_editar = 0x7f0f0108;

        public static int compras_embalagens_agua = 0x7f0f0109;

        public static int compras_embalagens_arroz = 0x7f0f010a;

        public static int compras_embalagens_atum = 0x7f0f010b;

        public static int compras_embalagens_cafe = 0x7f0f010c;

        public static int compras_embalagens_fruta = 0x7f0f010d;

        public static int compras_embalagens_gas_fogareiro = 0x7f0f010e;

        public static int compras_embalagens_iogurtes = 0x7f0f010f;

        public static int compras_embalagens_leite = 0x7f0f0110;

        public static int compras_embalagens_massa = 0x7f0f0111;

        public static int compras_embalagens_ovos = 0x7f0f0112;

        public static int compras_embalagens_papel_higienico = 0x7f0f0113;

        public static int compras_embalagens_sumos = 0x7f0f0114;

        public static int compras_enviar = 0x7f0f0115;

        public static int compras_erro_casa = 0x7f0f0116;

        public static int compras_erro_nome = 0x7f0f0117;

        public static int compras_erro_valor = 0x7f0f0118;

        public static int compras_gasto = 0x7f0f0119;

        public static int compras_gasto_nota = 0x7f0f011a;

        public static int compras_gasto_vazio = 0x7f0f011b;

        public static int compras_guardar_camiao = 0x7f0f011c;

        public static int compras_habitual = 0x7f0f011d;

        public static int compras_habitual_nota = 0x7f0f011e;

        public static int compras_ida_sem_loja = 0x7f0f011f;

        public static int compras_idas_1 = 0x7f0f0120;

        public static int compras_idas_n = 0x7f0f0121;

        public static int compras_ja_esta = 0x7f0f0122;

        public static int compras_ja_na_lista = 0x7f0f0123;

        public static int compras_ja_no_camiao = 0x7f0f0124;

        public static int compras_juntados = 0x7f0f0125;

        public static int compras_juntar = 0x7f0f0126;

        public static int compras_juntar_camiao = 0x7f0f0127;

        public static int compras_juntar_escolhidos = 0x7f0f0128;

        public static int compras_juntar_lista = 0x7f0f0129;

        public static int compras_juntar_lista_dica = 0x7f0f012a;

        public static int compras_levo_sempre = 0x7f0f012b;

        public static int compras_linhas = 0x7f0f012c;

        public static int compras_linhas_nota = 0x7f0f012d;

        public static int compras_lista = 0x7f0f012e;

        public static int compras_lista_vazia = 0x7f0f012f;

        public static int compras_loja = 0x7f0f0130;

        public static int compras_loja_dica = 0x7f0f0131;

        public static int compras_nada_juntado = 0x7f0f0132;

        public static int compras_no_carrinho = 0x7f0f0133;

        public static int compras_no_carrinho_nota = 0x7f0f0134;

        public static int compras_nome = 0x7f0f0135;

        public static int compras_palavras_bebidas = 0x7f0f0136;

        public static int compras_palavras_cabine = 0x7f0f0137;

        public static int compras_palavras_frescos = 0x7f0f0138;

        public static int compras_palavras_frio = 0x7f0f0139;

        public static int compras_palavras_higiene = 0x7f0f013a;

        public static int compras_palavras_mercearia = 0x7f0f013b;

        public static int compras_palavras_padaria = 0x7f0f013c;

        public static int compras_para_casa = 0x7f0f013d;

        public static int compras_por_comprar = 0x7f0f013e;

        public static int compras_qtd = 0x7f0f013f;

        public static int compras_qtd_mudou = 0x7f0f0140;

        public static int compras_quantidade = 0x7f0f0141;

        public static int compras_quantidade_dica = 0x7f0f0142;

        public static int compras_registar = 0x7f0f0143;

        public static int compras_seccao = 0x7f0f0144;

        public static int compras_sugestoes_nota = 0x7f0f0145;

        public static int compras_talao = 0x7f0f0146;

        public static int compras_terminado = 0x7f0f0147;

        public static int compras_terminar = 0x7f0f0148;

        public static int compras_terminar_botao = 0x7f0f0149;

        public static int compras_terminar_nota = 0x7f0f014a;

        public static int compras_tirar = 0x7f0f014b;

        public static int compras_tirar_curto = 0x7f0f014c;

        public static int compras_total = 0x7f0f014d;

        public static int compras_total_camiao = 0x7f0f014e;

        public static int compras_validade = 0x7f0f014f;

        public static int compras_validade_amanha = 0x7f0f0150;

        public static int compras_validade_ate = 0x7f0f0151;

        public static int compras_validade_hoje = 0x7f0f0152;

        public static int compras_validade_nota = 0x7f0f0153;

        public static int compras_validade_passou = 0x7f0f0154;

        public static int compras_valor = 0x7f0f0155;

        public static int conta_a_sincronizar = 0x7f0f0156;

        public static int conta_ainda_nao = 0x7f0f0157;

        public static int conta_anterior = 0x7f0f0158;

        public static int conta_apagada_texto = 0x7f0f0159;

        public static int conta_apagada_titulo = 0x7f0f015a;

        public static int conta_apagar = 0x7f0f015b;

        public static int conta_apagar_confirmar = 0x7f0f015c;

        public static int conta_apagar_erro_plano = 0x7f0f015d;

        public static int conta_apagar_rasto = 0x7f0f066c;

        public static int conta_apagar_texto = 0x7f0f015e;

        public static int conta_apagar_titulo = 0x7f0f015f;

        public static int conta_codigo = 0x7f0f0160;

        public static int conta_codigo_enviado = 0x7f0f0161;

        public static int conta_continuar_com = 0x7f0f0162;

        public static int conta_criar = 0x7f0f0163;

        public static int conta_criar_pergunta = 0x7f0f066d;

        public static int conta_email = 0x7f0f0164;

        public static int conta_entendi = 0x7f0f0165;

        public static int conta_entrar = 0x7f0f0166;

        public static int conta_entrar_ou_criar = 0x7f0f0167;

        public static int conta_entrou = 0x7f0f0168;

        public static int conta_entrou_novo = 0x7f0f0169;

        public static int conta_enviar_codigo = 0x7f0f016a;

        public static int conta_erro_codigo = 0x7f0f016b;

        public static int conta_erro_codigo_invalido = 0x7f0f016c;

        public static int conta_erro_credenciais = 0x7f0f016d;

        public static int conta_erro_email = 0x7f0f016e;

        public static int conta_erro_envio = 0x7f0f016f;

        public static int conta_erro_existe = 0x7f0f0170;

        public static int conta_erro_google = 0x7f0f0171;

        public static int conta_erro_link = 0x7f0f0172;

        public static int conta_erro_muitos = 0x7f0f0173;

        public static int conta_erro_outro = 0x7f0f0174;

        public static int conta_erro_palavra_curta = 0x7f0f0175;

        public static int conta_erro_palavra_falta = 0x7f0f0176;

        public static int conta_erro_palavra_mudar = 0x7f0f0177;

        public static int conta_erro_rede = 0x7f0f0178;

        public static int conta_erro_sincronizar = 0x7f0f0179;

        public static int conta_esqueci = 0x7f0f017a;

        public static int conta_esqueci_texto = 0x7f0f017b;

        public static int conta_fechar = 0x7f0f066e;

        public static int conta_guardar_na_conta = 0x7f0f017c;

        public static int conta_ja_tenho_conta = 0x7f0f017d;

        public static int conta_ligado = 0x7f0f017e;

        public static int conta_mostrar_palavra = 0x7f0f017f;

        public static int conta_mudar_palavra_passe = 0x7f0f0180;

        public static int conta_outra_por_subir = 0x7f0f0181;

        public static int conta_palavra_escolher = 0x7f0f0182;

        public static int conta_palavra_mudada = 0x7f0f0183;

        public static int conta_palavra_passe = 0x7f0f0184;

        public static int conta_porque = 0x7f0f0185;

        public static int conta_recusadas = 0x7f0f0186;

        public static int conta_reenviar = 0x7f0f0187;

        public static int conta_sair = 0x7f0f0188;

        public static int conta_sair_por_subir = 0x7f0f0189;

        public static int conta_sair_texto = 0x7f0f018a;

        public static int conta_sair_titulo = 0x7f0f018b;

        public static int conta_sincronizado = 0x7f0f018c;

        public static int conta_sincronizar = 0x7f0f018d;

        public static int conta_titulo = 0x7f0f018e;

        public static int conta_titulo_janela = 0x7f0f018f;

        public static int conta_ultima = 0x7f0f0190;

        public static int conta_voltar_entrar = 0x7f0f0191;

        public static int corrigir_erro = 0x7f0f0192;

        public static int corrigir_texto = 0x7f0f0193;

        public static int corrigir_titulo = 0x7f0f0194;

        public static int custo_ate = 0x7f0f0195;

        public static int custo_contabilista = 0x7f0f0196;

        public static int custo_descricao = 0x7f0f0197;

        public static int custo_descricao_dica = 0x7f0f0198;

        public static int custo_editar = 0x7f0f0199;

        public static int custo_erro_datas = 0x7f0f019a;

        public static int custo_fim = 0x7f0f019b;

        public static int custo_fim_nota = 0x7f0f019c;

        public static int custo_inicio = 0x7f0f019d;

        public static int custo_inspecao = 0x7f0f019e;

        public static int custo_iuc = 0x7f0f019f;

        public static int custo_leasing = 0x7f0f01a0;

        public static int custo_no_mes = 0x7f0f01a1;

        public static int custo_outro = 0x7f0f01a2;

        public static int custo_periodicidade = 0x7f0f01a3;

        public static int custo_seguranca_social = 0x7f0f01a4;

        public static int custo_seguro = 0x7f0f01a5;

        public static int custo_tacografo = 0x7f0f01a6;

        public static int custo_telemovel = 0x7f0f01a7;

        public static int custo_tipo = 0x7f0f01a8;

        public static int custo_valor = 0x7f0f01a9;

        public static int demo_faixa = 0x7f0f01ac;

        public static int demo_sair = 0x7f0f01ad;

        public static int dia_anterior = 0x7f0f01ae;

        public static int dia_hoje = 0x7f0f01af;

        public static int dia_seguinte = 0x7f0f01b0;

        public static int dia_tipo_ate = 0x7f0f01b1;

        public static int dia_tipo_ate_nota = 0x7f0f01b2;

        public static int dia_tipo_botao = 0x7f0f01b3;

        public static int dia_tipo_de = 0x7f0f01b4;

        public static int dia_tipo_erro_ordem = 0x7f0f01b5;

        public static int dia_tipo_feito_1 = 0x7f0f01b6;

        public static int dia_tipo_feito_n = 0x7f0f01b7;

        public static int dia_tipo_mudar = 0x7f0f01b8;

        public static int dia_tipo_nota = 0x7f0f01b9;

        public static int dia_tipo_nota_janela = 0x7f0f01ba;

        public static int dia_tipo_preencher = 0x7f0f01bb;

        public static int dia_tipo_preencher_nota = 0x7f0f01bc;

        public static int dia_tipo_preenchido = 0x7f0f01bd;

        public static int dia_tipo_tipo = 0x7f0f01be;

        public static int dia_tipo_tirado = 0x7f0f01bf;

        public static int dia_tipo_titulo = 0x7f0f01c0;

        public static int dia_tipo_trabalho = 0x7f0f01c1;

        public static int dia_titulo = 0x7f0f01c2;

        public static int dia_titulo_hoje = 0x7f0f01c3;

        public static int digitalizar_a_endireitar = 0x7f0f01c4;

        public static int digitalizar_canto = 0x7f0f01c5;

        public static int digitalizar_inteira = 0x7f0f01c6;

        public static int digitalizar_nota = 0x7f0f01c7;

        public static int digitalizar_usar = 0x7f0f01c8;

        public static int doc_adr = 0x7f0f01c9;

        public static int doc_cam = 0x7f0f01ca;

        public static int doc_carta = 0x7f0f01cb;

        public static int doc_cartao_condutor = 0x7f0f01cc;

        public static int doc_cartao_saude = 0x7f0f01cd;

        public static int doc_exame_medico = 0x7f0f01ce;

        public static int doc_identificacao = 0x7f0f01cf;

        public static int doc_passaporte = 0x7f0f01d0;

        public static int doc_seguro = 0x7f0f01d1;

        public static int documento_cam_da_carta = 0x7f0f01d2;

        public static int documento_codigo95 = 0x7f0f01d3;

        public static int documento_codigo95_nota = 0x7f0f01d4;

        public static int documento_fotos = 0x7f0f01d5;

        public static int documento_fotos_nota = 0x7f0f01d6;

        public static int documento_juntar = 0x7f0f01d7;

        public static int documento_nome = 0x7f0f01d8;

        public static int documento_nome_dica = 0x7f0f01d9;

        public static int documento_outro = 0x7f0f01da;

        public static int documento_qual = 0x7f0f01db;

        public static int documento_sem_nada = 0x7f0f01dc;

        public static int documento_sem_nome = 0x7f0f01dd;

        public static int documento_validade = 0x7f0f01de;

        public static int docv_cmr = 0x7f0f01df;

        public static int docv_comprovativo_de_entrega = 0x7f0f01e0;

        public static int docv_documento_de_carga = 0x7f0f01e1;

        public static int docv_documento_de_descarga = 0x7f0f01e2;

        public static int docv_folha_itinerario = 0x7f0f01e3;

        public static int docv_guia = 0x7f0f01e4;

        public static int docv_outro = 0x7f0f01e5;

        public static int docv_ticket_termografo = 0x7f0f01e6;

        public static int dupla_aceitar_titulo = 0x7f0f01e8;

        public static int dupla_ao_lado = 0x7f0f01e9;

        public static int dupla_ao_volante = 0x7f0f01ea;

        public static int dupla_camiao = 0x7f0f01eb;

        public static int dupla_camiao_desligou = 0x7f0f01ec;

        public static int dupla_camiao_ligado = 0x7f0f01ed;

        public static int dupla_camiao_ligou = 0x7f0f01ee;

        public static int dupla_camiao_nota = 0x7f0f01ef;

        public static int dupla_camiao_regista = 0x7f0f01f0;

        public static int dupla_codigo = 0x7f0f01f1;

        public static int dupla_codigo_criado = 0x7f0f01f2;

        public static int dupla_colega_regista = 0x7f0f01f3;

        public static int dupla_com = 0x7f0f01f4;

        public static int dupla_como_funciona = 0x7f0f01f5;

        public static int dupla_conduz_a_seguir = 0x7f0f01f6;

        public static int dupla_conduz_colega = 0x7f0f01f7;

        public static int dupla_conduzido_hoje = 0x7f0f01f8;

        public static int dupla_conduzo_eu = 0x7f0f01f9;

        public static int dupla_contas_desde = 0x7f0f01fa;

        public static int dupla_convidar_nota = 0x7f0f01fb;

        public static int dupla_convidar_titulo = 0x7f0f01fc;

        public static int dupla_criar_codigo = 0x7f0f01fd;

        public static int dupla_de_pausa = 0x7f0f01fe;

        public static int dupla_de_repouso = 0x7f0f01ff;

        public static int dupla_desligar = 0x7f0f0200;

        public static int dupla_desligou = 0x7f0f0201;

        public static int dupla_erro_codigo = 0x7f0f0202;

        public static int dupla_erro_codigo_invalido = 0x7f0f0203;

        public static int dupla_erro_codigo_proprio = 0x7f0f0204;

        public static int dupla_erro_ja_em_dupla = 0x7f0f0205;

        public static int dupla_eu = 0x7f0f0206;

        public static int dupla_hoje = 0x7f0f0207;

        public static int dupla_jornada_fim = 0x7f0f0208;

        public static int dupla_jornada_inicio = 0x7f0f0209;

        public static int dupla_ligado_a = 0x7f0f020a;

        public static int dupla_ligar = 0x7f0f020b;

        public static int dupla_ligar_botao = 0x7f0f020c;

        public static int dupla_ligar_nota = 0x7f0f020d;

        public static int dupla_ligou = 0x7f0f020e;

        public static int dupla_nota = 0x7f0f020f;

        public static int dupla_o_colega = 0x7f0f0210;

        public static int dupla_passa_colega = 0x7f0f0211;

        public static int dupla_passo_eu = 0x7f0f0212;

        public static int dupla_pausa_feita = 0x7f0f0213;

        public static int dupla_pode_conduzir = 0x7f0f0214;

        public static int dupla_precisa_conta = 0x7f0f0215;

        public static int dupla_seguida = 0x7f0f0216;

        public static int dupla_so_ver = 0x7f0f0217;

        public static int dupla_tempos_de = 0x7f0f0218;

        public static int dupla_titulo = 0x7f0f0219;

        public static int dupla_titulo_janela = 0x7f0f021a;

        public static int dupla_zero_dia = 0x7f0f021b;

        public static int dupla_zero_pausa = 0x7f0f021c;

        public static int dupla_zero_semana = 0x7f0f021d;

        public static int editar_a_decorrer = 0x7f0f021e;

        public static int editar_a_localizar = 0x7f0f021f;

        public static int editar_apagar = 0x7f0f0220;

        public static int editar_apagar_confirmar = 0x7f0f0221;

        public static int editar_atividade = 0x7f0f0222;

        public static int editar_erro_antes = 0x7f0f0223;

        public static int editar_erro_depois = 0x7f0f0224;

        public static int editar_erro_futuro = 0x7f0f0225;

        public static int editar_erro_ordem = 0x7f0f0226;

        public static int editar_fim = 0x7f0f0227;

        public static int editar_inicio = 0x7f0f0228;

        public static int editar_local = 0x7f0f0229;

        public static int editar_local_dica = 0x7f0f022a;

        public static int editar_nota = 0x7f0f022b;

        public static int editar_pais = 0x7f0f022c;

        public static int editar_pais_nota = 0x7f0f022d;

        public static int editar_sem_posicao = 0x7f0f022e;

        public static int editar_titulo = 0x7f0f022f;

        public static int editar_usar_posicao = 0x7f0f0230;

        public static int em_construcao = 0x7f0f0231;

        public static int empresa_clientes = 0x7f0f0232;

        public static int empresa_clientes_vazio = 0x7f0f0233;

        public static int empresa_fatura_n = 0x7f0f0234;

        public static int empresa_faturado_por_receber = 0x7f0f0235;

        public static int empresa_fixos = 0x7f0f0236;

        public static int empresa_fixos_nota = 0x7f0f0237;

        public static int empresa_fixos_vazio = 0x7f0f0238;

        public static int empresa_fretes = 0x7f0f0239;

        public static int empresa_fretes_1 = 0x7f0f023a;

        public static int empresa_fretes_do_mes = 0x7f0f023b;

        public static int empresa_fretes_n = 0x7f0f023c;

        public static int empresa_fretes_vazio = 0x7f0f023d;

        public static int empresa_gastos = 0x7f0f023e;

        public static int empresa_gastos_nota = 0x7f0f023f;

        public static int empresa_mes_anterior = 0x7f0f0240;

        public static int empresa_mes_atual = 0x7f0f0241;

        public static int empresa_mes_seguinte = 0x7f0f0242;

        public static int empresa_nada_por_cobrar = 0x7f0f0243;

        public static int empresa_nota_gestao = 0x7f0f0244;

        public static int empresa_novo_cliente = 0x7f0f0245;

        public static int empresa_novo_custo = 0x7f0f0246;

        public static int empresa_novo_frete = 0x7f0f0247;

        public static int empresa_pago_em = 0x7f0f0248;

        public static int empresa_por_cobrar = 0x7f0f0249;

        public static int empresa_por_cobrar_curto = 0x7f0f024a;

        public static int empresa_por_faturar = 0x7f0f024b;

        public static int empresa_resultado = 0x7f0f024c;

        public static int empresa_sem_cliente = 0x7f0f024d;

        public static int empresa_sem_vencimento = 0x7f0f024e;

        public static int empresa_sobra = 0x7f0f024f;

        public static int empresa_vence = 0x7f0f0250;

        public static int empresa_venceu = 0x7f0f0251;

        public static int empresa_vencidas_1 = 0x7f0f0252;

        public static int empresa_vencidas_n = 0x7f0f0253;

        public static int erro_obrigatorio = 0x7f0f0254;

        public static int exportar_a_fazer = 0x7f0f0255;

        public static int exportar_anterior = 0x7f0f0256;

        public static int exportar_atual = 0x7f0f0257;

        public static int exportar_botao = 0x7f0f0258;

        public static int exportar_esta_semana = 0x7f0f0259;

        public static int exportar_estas_semanas = 0x7f0f025a;

        public static int exportar_excel = 0x7f0f025b;

        public static int exportar_excel_nota = 0x7f0f025c;

        public static int exportar_falhou = 0x7f0f025d;

        public static int exportar_folha = 0x7f0f025e;

        public static int exportar_guardar = 0x7f0f025f;

        public static int exportar_hoje = 0x7f0f0260;

        public static int exportar_nota = 0x7f0f0261;

        public static int exportar_nota_gratis = 0x7f0f0262;

        public static int exportar_ontem = 0x7f0f0263;

        public static int exportar_partilhar = 0x7f0f0264;

        public static int exportar_pdf = 0x7f0f0265;

        public static int exportar_pdf_nota = 0x7f0f0266;

        public static int exportar_pdf_nota_tempos = 0x7f0f0267;

        public static int exportar_pdf_pessoal = 0x7f0f0268;

        public static int exportar_pdf_pessoal_nota = 0x7f0f0269;

        public static int exportar_pronto = 0x7f0f026a;

        public static int exportar_qual = 0x7f0f026b;

        public static int exportar_semana_passada = 0x7f0f026c;

        public static int exportar_tipo_dia = 0x7f0f026d;

        public static int exportar_tipo_mes = 0x7f0f026e;

        public static int exportar_tipo_quinzena = 0x7f0f026f;

        public static int exportar_tipo_semana = 0x7f0f0270;

        public static int exportar_titulo = 0x7f0f0271;

        public static int folha_camiao = 0x7f0f0272;

        public static int folha_configurar = 0x7f0f0273;

        public static int folha_confirmar_muitos = 0x7f0f0274;

        public static int folha_corrigir = 0x7f0f0275;

        public static int folha_corrigir_titulo = 0x7f0f0276;

        public static int folha_dar_inicio = 0x7f0f0277;

        public static int folha_dias = 0x7f0f0278;

        public static int folha_entre_viagens = 0x7f0f0279;

        public static int folha_entre_viagens_nota = 0x7f0f027a;

        public static int folha_erro_inicio = 0x7f0f027b;

        public static int folha_erro_inicio_maior = 0x7f0f027c;

        public static int folha_erro_leitura = 0x7f0f027d;

        public static int folha_erro_menor = 0x7f0f027e;

        public static int folha_erro_total = 0x7f0f027f;

        public static int folha_falta_inicio = 0x7f0f0280;

        public static int folha_fecha_hoje = 0x7f0f0281;

        public static int folha_fechada_aviso = 0x7f0f0282;

        public static int folha_fechada_em = 0x7f0f0283;

        public static int folha_fechadas = 0x7f0f0284;

        public static int folha_fechar = 0x7f0f0285;

        public static int folha_fechar_nota = 0x7f0f0286;

        public static int folha_fechar_nota_atrasada = 0x7f0f0287;

        public static int folha_fechar_titulo = 0x7f0f0288;

        public static int folha_feriados = 0x7f0f0289;

        public static int folha_feriados_sem_lista = 0x7f0f028a;

        public static int folha_fins_semana = 0x7f0f028b;

        public static int folha_foto = 0x7f0f028c;

        public static int folha_foto_nota = 0x7f0f028d;

        public static int folha_inicio = 0x7f0f028e;

        public static int folha_inicio_nota = 0x7f0f028f;

        public static int folha_inicio_sugestao = 0x7f0f0290;

        public static int folha_inicio_titulo = 0x7f0f0291;

        public static int folha_km = 0x7f0f0292;

        public static int folha_km_camioes = 0x7f0f0293;

        public static int folha_km_conta = 0x7f0f0294;

        public static int folha_km_conta_desde = 0x7f0f0295;

        public static int folha_km_fechada = 0x7f0f0296;

        public static int folha_km_previstos = 0x7f0f0297;

        public static int folha_km_proibido = 0x7f0f0298;

        public static int folha_km_total = 0x7f0f0299;

        public static int folha_km_ultima = 0x7f0f029a;

        public static int folha_leitura = 0x7f0f029b;

        public static int folha_leitura_fecho = 0x7f0f029c;

        public static int folha_minimo = 0x7f0f029d;

        public static int folha_minimo_falta = 0x7f0f029e;

        public static int folha_minimo_nota = 0x7f0f029f;

        public static int folha_modo = 0x7f0f02a0;

        public static int folha_modo_conta_km = 0x7f0f02a1;

        public static int folha_modo_total = 0x7f0f02a2;

        public static int folha_nenhum = 0x7f0f02a3;

        public static int folha_ordenado = 0x7f0f02a4;

        public static int folha_ordenado_nota = 0x7f0f02a5;

        public static int folha_ordenado_parte = 0x7f0f02a6;

        public static int folha_periodo = 0x7f0f02a7;

        public static int folha_por_fechar = 0x7f0f02a8;

        public static int folha_previa = 0x7f0f02a9;

        public static int folha_regressos = 0x7f0f02aa;

        public static int folha_relatorio_pronto = 0x7f0f02ab;

        public static int folha_sem_modelo = 0x7f0f02ac;

        public static int folha_simulacao = 0x7f0f02ad;

        public static int folha_simulacao_curta = 0x7f0f02ae;

        public static int folha_tirar_relatorio = 0x7f0f02af;

        public static int folha_titulo = 0x7f0f02b0;

        public static int folha_total = 0x7f0f02b1;

        public static int folha_total_combinado = 0x7f0f02b2;

        public static int folha_total_km = 0x7f0f02b3;

        public static int folha_ultima_conhecida = 0x7f0f02b4;

        public static int folha_valor_km = 0x7f0f02b5;

        public static int folha_valor_viagens = 0x7f0f02b6;

        public static int folha_viagens = 0x7f0f02b7;

        public static int folha_viagens_proprias = 0x7f0f02b8;

        public static int fonte_art16_4 = 0x7f0f02b9;

        public static int fonte_art3_a = 0x7f0f02ba;

        public static int fonte_art6_1 = 0x7f0f02bb;

        public static int fonte_art6_2 = 0x7f0f02bc;

        public static int fonte_art6_3 = 0x7f0f02bd;

        public static int fonte_art6_5 = 0x7f0f02be;

        public static int fonte_art7 = 0x7f0f02bf;

        public static int fonte_art7_3 = 0x7f0f02c0;

        public static int fonte_art8_2 = 0x7f0f02c1;

        public static int fonte_art8_2a = 0x7f0f02c2;

        public static int fonte_art8_4 = 0x7f0f02c3;

        public static int fonte_art8_5 = 0x7f0f02c4;

        public static int fonte_art8_6 = 0x7f0f02c5;

        public static int fonte_art8_6a = 0x7f0f02c6;

        public static int fonte_r561 = 0x7f0f02c7;

        public static int frete_cliente = 0x7f0f02c8;

        public static int frete_cliente_nota = 0x7f0f02c9;

        public static int frete_data = 0x7f0f02ca;

        public static int frete_descricao = 0x7f0f02cb;

        public static int frete_descricao_dica = 0x7f0f02cc;

        public static int frete_editar = 0x7f0f02cd;

        public static int frete_estado = 0x7f0f02ce;

        public static int frete_fatura_data = 0x7f0f02cf;

        public static int frete_fatura_numero = 0x7f0f02d0;

        public static int frete_faturado = 0x7f0f02d1;

        public static int frete_ficheiros = 0x7f0f02d2;

        public static int frete_ficheiros_nota = 0x7f0f02d3;

        public static int frete_pago = 0x7f0f02d4;

        public static int frete_pago_em = 0x7f0f02d5;

        public static int frete_por_faturar = 0x7f0f02d6;

        public static int frete_sem_viagem = 0x7f0f02d7;

        public static int frete_valor = 0x7f0f02d8;

        public static int frete_vencimento = 0x7f0f02d9;

        public static int frete_vencimento_nota = 0x7f0f02da;

        public static int frete_viagem = 0x7f0f02db;

        public static int gasto_a_receber = 0x7f0f02dc;

        public static int gasto_a_receber_nota = 0x7f0f02dd;

        public static int gasto_abastecimento = 0x7f0f02de;

        public static int gasto_adblue = 0x7f0f02df;

        public static int gasto_adblue_n = 0x7f0f02e0;

        public static int gasto_categoria = 0x7f0f02e1;

        public static int gasto_da_empresa = 0x7f0f02e2;

        public static int gasto_da_viagem = 0x7f0f02e3;

        public static int gasto_data = 0x7f0f02e4;

        public static int gasto_descricao = 0x7f0f02e5;

        public static int gasto_descricao_dica = 0x7f0f02e6;

        public static int gasto_despesa = 0x7f0f02e7;

        public static int gasto_do_bolso = 0x7f0f02e8;

        public static int gasto_empresa_pagou = 0x7f0f02e9;

        public static int gasto_gasoleo = 0x7f0f02ea;

        public static int gasto_km = 0x7f0f02eb;

        public static int gasto_litros_a = 0x7f0f02ec;

        public static int gasto_litros_b = 0x7f0f02ed;

        public static int gasto_litros_b_nota = 0x7f0f02ee;

        public static int gasto_moeda = 0x7f0f02ef;

        public static int gasto_nova_despesa = 0x7f0f02f0;

        public static int gasto_nova_refeicao = 0x7f0f02f1;

        public static int gasto_novo_abastecimento = 0x7f0f02f2;

        public static int gasto_onde = 0x7f0f02f3;

        public static int gasto_onde_dica = 0x7f0f02f4;

        public static int gasto_pago_com = 0x7f0f02f5;

        public static int gasto_pago_com_nota = 0x7f0f02f6;

        public static int gasto_pago_empresa = 0x7f0f02f7;

        public static int gasto_pago_eu = 0x7f0f02f8;

        public static int gasto_pago_pessoal = 0x7f0f02f9;

        public static int gasto_pessoais = 0x7f0f02fa;

        public static int gasto_pessoais_nota = 0x7f0f02fb;

        public static int gasto_pessoal = 0x7f0f02fc;

        public static int gasto_posto = 0x7f0f02fd;

        public static int gasto_posto_dica = 0x7f0f02fe;

        public static int gasto_recibo = 0x7f0f02ff;

        public static int gasto_refeicao = 0x7f0f0300;

        public static int gasto_restaurante = 0x7f0f0301;

        public static int gasto_restaurante_dica = 0x7f0f0302;

        public static int gasto_restaurante_nota = 0x7f0f0303;

        public static int gasto_talao = 0x7f0f0304;

        public static int gasto_titulo_folha = 0x7f0f0305;

        public static int gasto_titulo_viagem = 0x7f0f0306;

        public static int gasto_total_pago = 0x7f0f0307;

        public static int gasto_valor = 0x7f0f0308;

        public static int gasto_vazio = 0x7f0f0309;

        public static int gps_arranque = 0x7f0f030a;

        public static int gps_buraco = 0x7f0f030b;

        public static int gps_certo = 0x7f0f030c;

        public static int gps_estou_a_trabalhar = 0x7f0f030d;

        public static int gps_explicacao = 0x7f0f030e;

        public static int gps_explicacao_passageiros = 0x7f0f030f;

        public static int gps_fora = 0x7f0f0310;

        public static int gps_ligado = 0x7f0f0311;

        public static int gps_ligado_espera = 0x7f0f0312;

        public static int gps_ligado_sinal = 0x7f0f0313;

        public static int gps_mudar_pausa = 0x7f0f0314;

        public static int gps_mudar_repouso = 0x7f0f0315;

        public static int gps_nao_conduzo = 0x7f0f0316;

        public static int gps_nativa = 0x7f0f0317;

        public static int gps_nativa_agora_nao = 0x7f0f0318;

        public static int gps_nativa_descarregar = 0x7f0f0319;

        public static int gps_ok = 0x7f0f031a;

        public static int gps_passar_lado = 0x7f0f031b;

        public static int gps_passar_volante = 0x7f0f031c;

        public static int gps_pausa_interrompida = 0x7f0f031d;

        public static int gps_pergunta_parado = 0x7f0f031e;

        public static int gps_quem_conduz = 0x7f0f031f;

        public static int gps_recusado = 0x7f0f0320;

        public static int gps_repouso_a_andar = 0x7f0f0321;

        public static int gps_sair = 0x7f0f0322;

        public static int gps_sair_nota = 0x7f0f0323;

        public static int gps_sem_suporte = 0x7f0f0324;

        public static int gps_titulo = 0x7f0f0325;

        public static int gps_voltei = 0x7f0f0326;

        public static int gps_vou_lado = 0x7f0f0327;

        public static int gps_vou_volante = 0x7f0f0328;

        public static int heroi_as = 0x7f0f0329;

        public static int heroi_atraso_fim_dia = 0x7f0f032a;

        public static int heroi_atraso_fim_semana = 0x7f0f032b;

        public static int heroi_atraso_pausa = 0x7f0f032c;

        public static int heroi_atraso_rd_equipa = 0x7f0f032d;

        public static int heroi_atraso_rd_fracionado = 0x7f0f032e;

        public static int heroi_atraso_rd_reduzido = 0x7f0f032f;

        public static int heroi_atraso_rd_regular = 0x7f0f0330;

        public static int heroi_atraso_rs = 0x7f0f0331;

        public static int heroi_daqui_fim_dia = 0x7f0f0332;

        public static int heroi_daqui_fim_semana = 0x7f0f0333;

        public static int heroi_daqui_pausa = 0x7f0f0334;

        public static int heroi_daqui_rd_equipa = 0x7f0f0335;

        public static int heroi_daqui_rd_fracionado = 0x7f0f0336;

        public static int heroi_daqui_rd_reduzido = 0x7f0f0337;

        public static int heroi_daqui_rd_regular = 0x7f0f0338;

        public static int heroi_daqui_rs = 0x7f0f0339;

        public static int heroi_falta = 0x7f0f033a;

        public static int heroi_livre = 0x7f0f033b;

        public static int heroi_livre_por_dia = 0x7f0f033c;

        public static int heroi_livre_por_pausa = 0x7f0f033d;

        public static int heroi_livre_por_semana = 0x7f0f033e;

        public static int heroi_pausa = 0x7f0f033f;

        public static int heroi_pausa_feita = 0x7f0f0340;

        public static int heroi_repouso_diario = 0x7f0f0341;

        public static int heroi_repouso_equipa = 0x7f0f0342;

        public static int heroi_repouso_feito = 0x7f0f0343;

        public static int heroi_repouso_fracionado = 0x7f0f0344;

        public static int heroi_repouso_reduzido = 0x7f0f0345;

        public static int heroi_repouso_reduzido_tipo = 0x7f0f0346;

        public static int heroi_repouso_semanal = 0x7f0f0347;

        public static int heroi_semanal_apos_12dias = 0x7f0f0348;

        public static int heroi_semanal_dois = 0x7f0f0349;

        public static int heroi_semanal_regular = 0x7f0f034a;

        public static int heroi_vazio = 0x7f0f034b;

        public static int heroi_vazio_detalhe = 0x7f0f034c;

        public static int heroi_zero = 0x7f0f034d;

        public static int heroi_zero_por_dia = 0x7f0f034e;

        public static int heroi_zero_por_pausa = 0x7f0f034f;

        public static int heroi_zero_por_semana = 0x7f0f0350;

        public static int hoje_duracao_col = 0x7f0f0351;

        public static int hoje_fita = 0x7f0f0352;

        public static int hoje_resumo = 0x7f0f0353;

        public static int hoje_segmento = 0x7f0f0354;

        public static int hoje_titulo = 0x7f0f0355;

        public static int hoje_vazio = 0x7f0f0356;

        public static int inicio_botao = 0x7f0f0359;

        public static int inicio_tenho_conta = 0x7f0f035a;

        public static int inicio_texto = 0x7f0f035b;

        public static int inicio_titulo = 0x7f0f035c;

        public static int inserir_botao = 0x7f0f035d;

        public static int inserir_nota = 0x7f0f035e;

        public static int inserir_titulo = 0x7f0f035f;

        public static int instalar_abrir_chrome = 0x7f0f0360;

        public static int instalar_agora_nao = 0x7f0f0361;

        public static int instalar_botao = 0x7f0f0362;

        public static int instalar_texto_facebook = 0x7f0f0363;

        public static int instalar_texto_facebook_iphone = 0x7f0f0364;

        public static int instalar_texto_iphone = 0x7f0f0365;

        public static int instalar_texto_pedir = 0x7f0f0366;

        public static int instalar_titulo_facebook = 0x7f0f0367;

        public static int instalar_titulo_facebook_iphone = 0x7f0f0368;

        public static int instalar_titulo_iphone = 0x7f0f0369;

        public static int instalar_titulo_pedir = 0x7f0f036a;

        public static int instr_as = 0x7f0f036b;

        public static int instr_as_dia = 0x7f0f036c;

        public static int instr_de = 0x7f0f036d;

        public static int instr_dia = 0x7f0f036e;

        public static int instr_duas_semanas = 0x7f0f036f;

        public static int instr_em_fim_dia = 0x7f0f0370;

        public static int instr_em_fim_semana = 0x7f0f0371;

        public static int instr_em_pausa = 0x7f0f0372;

        public static int instr_em_rd = 0x7f0f0373;

        public static int instr_em_repouso = 0x7f0f0374;

        public static int instr_em_rs = 0x7f0f0375;

        public static int instr_parte2 = 0x7f0f0376;

        public static int instr_pausa_completa = 0x7f0f0377;

        public static int instr_pausa_feita = 0x7f0f0378;

        public static int instr_pausa_noite = 0x7f0f0379;

        public static int instr_repouso_completo = 0x7f0f037a;

        public static int instr_repouso_feito = 0x7f0f037b;

        public static int instr_repouso_semanal_completo = 0x7f0f037c;

        public static int instr_repouso_semanal_feito = 0x7f0f037d;

        public static int instr_semana = 0x7f0f037e;

        public static int instr_semanal_regular = 0x7f0f037f;

        public static int janela_cancelar = 0x7f0f0380;

        public static int janela_guardar = 0x7f0f0381;

        public static int legenda_conducao = 0x7f0f0382;

        public static int legenda_descanso = 0x7f0f0383;

        public static int legenda_disponibilidade = 0x7f0f0384;

        public static int legenda_outro_trabalho = 0x7f0f0385;

        public static int legenda_pausa = 0x7f0f0386;

        public static int legenda_repouso = 0x7f0f0387;

        public static int ler_a_ler = 0x7f0f0388;

        public static int ler_demo = 0x7f0f0389;

        public static int ler_falhou = 0x7f0f038a;

        public static int ler_mantido = 0x7f0f038b;

        public static int ler_nada = 0x7f0f038c;

        public static int ler_nota_compra = 0x7f0f038d;

        public static int ler_nota_documento = 0x7f0f038e;

        public static int ler_nota_ficheiros = 0x7f0f038f;

        public static int ler_nota_ordem = 0x7f0f0390;

        public static int ler_nota_recibo = 0x7f0f0391;

        public static int ler_nota_talao = 0x7f0f0392;

        public static int ler_preenchido = 0x7f0f0393;

        public static int ler_sem_conta = 0x7f0f0394;

        public static int ler_sem_rede = 0x7f0f0395;

        public static int limites_titulo = 0x7f0f0396;

        public static int lingua_auto = 0x7f0f0397;

        public static int medidor_dia = 0x7f0f03d2;

        public static int medidor_dia_10h = 0x7f0f03d3;

        public static int medidor_dia_9h = 0x7f0f03d4;

        public static int medidor_diario_nota = 0x7f0f03d5;

        public static int medidor_duas_nota = 0x7f0f03d6;

        public static int medidor_duas_semanas = 0x7f0f03d7;

        public static int medidor_faltam = 0x7f0f03d8;

        public static int medidor_noturno_nota = 0x7f0f03d9;

        public static int medidor_passou = 0x7f0f03da;

        public static int medidor_semana = 0x7f0f03db;

        public static int medidor_semana_90 = 0x7f0f03dc;

        public static int medidor_semana_nota = 0x7f0f03dd;

        public static int medidor_trabalho_diario = 0x7f0f03de;

        public static int medidor_trabalho_nota = 0x7f0f03df;

        public static int medidor_trabalho_noturno = 0x7f0f03e0;

        public static int medidor_trabalho_seguido = 0x7f0f03e1;

        public static int medidor_trabalho_semana = 0x7f0f03e2;

        public static int medidor_trabalho_semana_baixa = 0x7f0f03e3;

        public static int medidor_trabalho_semana_baixa_semanas = 0x7f0f03e4;

        public static int medidor_trabalho_semana_media = 0x7f0f03e5;

        public static int medidor_trabalho_semana_nota = 0x7f0f03e6;

        public static int menu_agora = 0x7f0f03e7;

        public static int menu_compras = 0x7f0f03e8;

        public static int menu_despesas = 0x7f0f03e9;

        public static int menu_documentos = 0x7f0f03ea;

        public static int menu_empresa = 0x7f0f03eb;

        public static int menu_folha = 0x7f0f03ec;

        public static int menu_mais = 0x7f0f03ed;

        public static int menu_por_tratar = 0x7f0f03ee;

        public static int menu_rota = 0x7f0f03ef;

        public static int menu_semana = 0x7f0f03f0;

        public static int menu_tempos = 0x7f0f03f1;

        public static int menu_titulo = 0x7f0f03f2;

        public static int menu_viagem = 0x7f0f03f3;

        public static int modo_km_conta_km = 0x7f0f03f4;

        public static int modo_km_conta_km_passageiros = 0x7f0f03f5;

        public static int modo_km_viagens = 0x7f0f03f6;

        public static int nivel_aviso = 0x7f0f03f8;

        public static int nivel_excedido = 0x7f0f03f9;

        public static int nivel_forte = 0x7f0f03fa;

        public static int nova_criar = 0x7f0f03fc;

        public static int nova_descarga = 0x7f0f03fd;

        public static int nova_destino = 0x7f0f03fe;

        public static int nova_destino_passageiros = 0x7f0f03ff;

        public static int nova_em_dupla = 0x7f0f0400;

        public static int nova_fim_servico_nota = 0x7f0f0401;

        public static int nova_ida_volta = 0x7f0f0402;

        public static int nova_juntar_carga = 0x7f0f0403;

        public static int nova_juntar_descarga = 0x7f0f0404;

        public static int nova_juntar_paragem = 0x7f0f0405;

        public static int nova_km = 0x7f0f0406;

        public static int nova_km_inicio = 0x7f0f0407;

        public static int nova_mais_paragens = 0x7f0f0408;

        public static int nova_mais_paragens_nota = 0x7f0f0409;

        public static int nova_mais_paragens_passageiros = 0x7f0f040a;

        public static int nova_opcional = 0x7f0f040b;

        public static int nova_ordem = 0x7f0f040c;

        public static int nova_origem = 0x7f0f040d;

        public static int nova_origem_passageiros = 0x7f0f040e;

        public static int nova_paragem_onde = 0x7f0f040f;

        public static int nova_paragem_quando = 0x7f0f0410;

        public static int nova_paragem_tipo = 0x7f0f0411;

        public static int nova_paragem_tirar = 0x7f0f0412;

        public static int nova_partida = 0x7f0f0413;

        public static int nova_regresso = 0x7f0f0414;

        public static int nova_regresso_dica = 0x7f0f0415;

        public static int nova_regresso_nota = 0x7f0f0416;

        public static int nova_titulo = 0x7f0f0417;

        public static int osm_credito = 0x7f0f0418;

        public static int pagamento_km = 0x7f0f0419;

        public static int pagamento_ordenado = 0x7f0f041a;

        public static int pagamento_ordenado_km = 0x7f0f041b;

        public static int pagamento_ordenado_viagens = 0x7f0f041c;

        public static int perfil_autonomo = 0x7f0f041d;

        public static int perfil_autonomo_nota = 0x7f0f041e;

        public static int perfil_autonomo_nota_passageiros = 0x7f0f041f;

        public static int perfil_autonomo_passageiros = 0x7f0f0420;

        public static int perfil_combinado_nota = 0x7f0f0421;

        public static int perfil_contrato_desde = 0x7f0f0422;

        public static int perfil_contrato_desde_nota = 0x7f0f0423;

        public static int perfil_dia_fecho = 0x7f0f0424;

        public static int perfil_dia_fecho_nota = 0x7f0f0425;

        public static int perfil_escolhe = 0x7f0f0426;

        public static int perfil_guardar_local = 0x7f0f0427;

        public static int perfil_guardar_local_nota = 0x7f0f0428;

        public static int perfil_km_proibido = 0x7f0f0429;

        public static int perfil_lingua = 0x7f0f042a;

        public static int perfil_linha_curta = 0x7f0f042b;

        public static int perfil_linha_curta_nota = 0x7f0f042c;

        public static int perfil_modo_km = 0x7f0f042d;

        public static int perfil_modo_km_nota = 0x7f0f042e;

        public static int perfil_nome = 0x7f0f042f;

        public static int perfil_ordenado = 0x7f0f0430;

        public static int perfil_ordenado_combinado = 0x7f0f0431;

        public static int perfil_pagamento = 0x7f0f0432;

        public static int perfil_pais_contrato = 0x7f0f0433;

        public static int perfil_pais_contrato_nota = 0x7f0f0434;

        public static int perfil_pais_residencia = 0x7f0f0435;

        public static int perfil_preco_feriado = 0x7f0f0436;

        public static int perfil_preco_fim_semana = 0x7f0f0437;

        public static int perfil_preco_km = 0x7f0f0438;

        public static int perfil_preco_viagem = 0x7f0f0439;

        public static int perfil_sec_app = 0x7f0f043a;

        public static int perfil_sec_contrato = 0x7f0f043b;

        public static int perfil_sec_validades = 0x7f0f043c;

        public static int perfil_tema = 0x7f0f043d;

        public static int perfil_tipo_transporte = 0x7f0f043e;

        public static int perfil_tipo_transporte_nota = 0x7f0f043f;

        public static int perfil_titulo = 0x7f0f0440;

        public static int perfil_ultimo_dia = 0x7f0f0441;

        public static int perfil_validades_no_menu = 0x7f0f0442;

        public static int perfil_validades_nota = 0x7f0f0443;

        public static int perfil_viagem_conta = 0x7f0f0444;

        public static int perfil_viagem_conta_cada = 0x7f0f0445;

        public static int perfil_viagem_conta_completa = 0x7f0f0446;

        public static int perfil_viagem_conta_nota = 0x7f0f0447;

        public static int periodicidade_anual = 0x7f0f0448;

        public static int periodicidade_mensal = 0x7f0f0449;

        public static int periodo_anual = 0x7f0f044a;

        public static int periodo_mensal = 0x7f0f044b;

        public static int pessoal_contrato = 0x7f0f044c;

        public static int pessoal_outro = 0x7f0f044d;

        public static int pessoal_recibo_vencimento = 0x7f0f044e;

        public static int plano_a_ler = 0x7f0f044f;

        public static int plano_erro = 0x7f0f0450;

        public static int planos_acaba = 0x7f0f0451;

        public static int planos_autonomo = 0x7f0f0452;

        public static int planos_dupla = 0x7f0f0453;

        public static int planos_experiencia = 0x7f0f0454;

        public static int planos_gerir = 0x7f0f0455;

        public static int planos_gratis = 0x7f0f0456;

        public static int planos_motorista = 0x7f0f0457;

        public static int planos_nota = 0x7f0f0458;

        public static int planos_renova = 0x7f0f0459;

        public static int planos_titulo = 0x7f0f045a;

        public static int planos_vitalicio = 0x7f0f045b;

        public static int registo_adicionar = 0x7f0f045e;

        public static int registo_agora = 0x7f0f045f;

        public static int registo_preencher = 0x7f0f0460;

        public static int registo_sem_local = 0x7f0f0461;

        public static int registo_sem_registo = 0x7f0f0462;

        public static int registo_vazio = 0x7f0f0463;

        public static int relatorio_a_decorrer = 0x7f0f0464;

        public static int relatorio_anexos = 0x7f0f0465;

        public static int relatorio_carga = 0x7f0f0466;

        public static int relatorio_clientes = 0x7f0f0467;

        public static int relatorio_clientes_nota = 0x7f0f0468;

        public static int relatorio_col_artigos = 0x7f0f0469;

        public static int relatorio_col_ate = 0x7f0f046a;

        public static int relatorio_col_camiao = 0x7f0f046b;

        public static int relatorio_col_cargas = 0x7f0f046c;

        public static int relatorio_col_cliente = 0x7f0f046d;

        public static int relatorio_col_data = 0x7f0f046e;

        public static int relatorio_col_de = 0x7f0f046f;

        public static int relatorio_col_de_que = 0x7f0f0470;

        public static int relatorio_col_descargas = 0x7f0f0471;

        public static int relatorio_col_dia = 0x7f0f0472;

        public static int relatorio_col_dias = 0x7f0f0473;

        public static int relatorio_col_duracao = 0x7f0f0474;

        public static int relatorio_col_estado = 0x7f0f0475;

        public static int relatorio_col_ficheiro = 0x7f0f0476;

        public static int relatorio_col_ficheiros = 0x7f0f0477;

        public static int relatorio_col_fim = 0x7f0f0478;

        public static int relatorio_col_fotos = 0x7f0f0479;

        public static int relatorio_col_inicio = 0x7f0f047a;

        public static int relatorio_col_km = 0x7f0f047b;

        public static int relatorio_col_limite = 0x7f0f047c;

        public static int relatorio_col_loja = 0x7f0f047d;

        public static int relatorio_col_matriculas = 0x7f0f047e;

        public static int relatorio_col_nota = 0x7f0f047f;

        public static int relatorio_col_o_que = 0x7f0f0480;

        public static int relatorio_col_onde = 0x7f0f0481;

        public static int relatorio_col_ordem = 0x7f0f0482;

        public static int relatorio_col_pago = 0x7f0f0483;

        public static int relatorio_col_pais = 0x7f0f0484;

        public static int relatorio_col_paragens = 0x7f0f0485;

        public static int relatorio_col_rota = 0x7f0f0486;

        public static int relatorio_col_semana = 0x7f0f0487;

        public static int relatorio_col_tipo = 0x7f0f0488;

        public static int relatorio_col_valor = 0x7f0f0489;

        public static int relatorio_compras = 0x7f0f048a;

        public static int relatorio_compras_nota = 0x7f0f048b;

        public static int relatorio_conta_km = 0x7f0f048c;

        public static int relatorio_conta_km_folha = 0x7f0f048d;

        public static int relatorio_contrato_em = 0x7f0f048e;

        public static int relatorio_descarga = 0x7f0f048f;

        public static int relatorio_dias = 0x7f0f0490;

        public static int relatorio_dias_curto = 0x7f0f0491;

        public static int relatorio_dias_nota = 0x7f0f0492;

        public static int relatorio_duas_semanas = 0x7f0f0493;

        public static int relatorio_feito = 0x7f0f0494;

        public static int relatorio_feito_com = 0x7f0f0495;

        public static int relatorio_ficheiros_fora = 0x7f0f0496;

        public static int relatorio_ficheiros_fora_nota = 0x7f0f0497;

        public static int relatorio_folha = 0x7f0f0498;

        public static int relatorio_folha_aberta = 0x7f0f0499;

        public static int relatorio_folha_curta = 0x7f0f049a;

        public static int relatorio_folha_curta_nota = 0x7f0f049b;

        public static int relatorio_km_previstos = 0x7f0f049c;

        public static int relatorio_pagina = 0x7f0f049d;

        public static int relatorio_periodo = 0x7f0f049e;

        public static int relatorio_periodo_dia = 0x7f0f049f;

        public static int relatorio_periodo_quinzena = 0x7f0f04a0;

        public static int relatorio_periodo_semana = 0x7f0f04a1;

        public static int relatorio_pessoal_ficheiro = 0x7f0f04a2;

        public static int relatorio_pessoal_nota = 0x7f0f04a3;

        public static int relatorio_pessoal_titulo = 0x7f0f04a4;

        public static int relatorio_registos = 0x7f0f04a5;

        public static int relatorio_repousos = 0x7f0f04a6;

        public static int relatorio_repousos_nota = 0x7f0f04a7;

        public static int relatorio_rodape = 0x7f0f04a8;

        public static int relatorio_sem_dias = 0x7f0f04a9;

        public static int relatorio_sem_gastos = 0x7f0f04aa;

        public static int relatorio_sem_pessoais = 0x7f0f04ab;

        public static int relatorio_sem_repousos = 0x7f0f04ac;

        public static int relatorio_sem_tempos = 0x7f0f04ad;

        public static int relatorio_sem_viagens = 0x7f0f04ae;

        public static int relatorio_semana_de = 0x7f0f04af;

        public static int relatorio_tempos = 0x7f0f04b0;

        public static int relatorio_tempos_curto = 0x7f0f04b1;

        public static int relatorio_tempos_nota = 0x7f0f04b2;

        public static int relatorio_terminada = 0x7f0f04b3;

        public static int relatorio_titulo = 0x7f0f04b4;

        public static int relatorio_titulo_dia = 0x7f0f04b5;

        public static int relatorio_titulo_quinzena = 0x7f0f04b6;

        public static int relatorio_titulo_semana = 0x7f0f04b7;

        public static int relatorio_total = 0x7f0f04b8;

        public static int relatorio_total_eur_bolso = 0x7f0f04b9;

        public static int relatorio_total_simulado = 0x7f0f04ba;

        public static int relatorio_total_simulado_combinado = 0x7f0f04bb;

        public static int relatorio_viagens = 0x7f0f04bc;

        public static int repouso_tipo_diario_equipa = 0x7f0f04bd;

        public static int repouso_tipo_diario_reduzido = 0x7f0f04be;

        public static int repouso_tipo_diario_regular = 0x7f0f04bf;

        public static int repouso_tipo_semanal_reduzido = 0x7f0f04c0;

        public static int repouso_tipo_semanal_regular = 0x7f0f04c1;

        public static int repousos_comecar_ate = 0x7f0f04c2;

        public static int repousos_compensar = 0x7f0f04c3;

        public static int repousos_diario = 0x7f0f04c4;

        public static int repousos_em_curso = 0x7f0f04c5;

        public static int repousos_equipa = 0x7f0f04c6;

        public static int repousos_fracionado = 0x7f0f04c7;

        public static int repousos_nao = 0x7f0f04c8;

        public static int repousos_para_11 = 0x7f0f04c9;

        public static int repousos_pergunta = 0x7f0f04ca;

        public static int repousos_pode_reduzir = 0x7f0f04cb;

        public static int repousos_proximo = 0x7f0f04cc;

        public static int repousos_reduzidos = 0x7f0f04cd;

        public static int repousos_sem_diario = 0x7f0f04ce;

        public static int repousos_sem_semanal = 0x7f0f04cf;

        public static int repousos_semanal = 0x7f0f04d0;

        public static int repousos_semanal_ate = 0x7f0f04d1;

        public static int repousos_sim = 0x7f0f04d2;

        public static int repousos_tem_regular = 0x7f0f04d3;

        public static int repousos_titulo = 0x7f0f04d4;

        public static int restaurante_apagar_nota = 0x7f0f04d5;

        public static int restaurante_avaliacao = 0x7f0f04d6;

        public static int restaurante_avaliacao_n = 0x7f0f04d7;

        public static int restaurante_com_parque = 0x7f0f04d8;

        public static int restaurante_erro_nome = 0x7f0f04d9;

        public static int restaurante_ja_existe = 0x7f0f04da;

        public static int restaurante_nao_sei = 0x7f0f04db;

        public static int restaurante_nome = 0x7f0f04dc;

        public static int restaurante_nota_dica = 0x7f0f04dd;

        public static int restaurante_parque = 0x7f0f04de;

        public static int restaurante_parque_nao = 0x7f0f04df;

        public static int restaurante_parque_sim = 0x7f0f04e0;

        public static int restaurante_sem_avaliacao = 0x7f0f04e1;

        public static int restaurante_sem_parque = 0x7f0f04e2;

        public static int restaurante_titulo = 0x7f0f04e3;

        public static int restaurantes_a = 0x7f0f04e4;

        public static int restaurantes_juntar = 0x7f0f04e5;

        public static int restaurantes_media = 0x7f0f04e6;

        public static int restaurantes_no_periodo = 0x7f0f04e7;

        public static int restaurantes_pagaste = 0x7f0f04e8;

        public static int restaurantes_perto = 0x7f0f04e9;

        public static int restaurantes_por_data = 0x7f0f04ea;

        public static int restaurantes_por_distancia = 0x7f0f04eb;

        public static int restaurantes_recentes = 0x7f0f04ec;

        public static int restaurantes_refeicoes_1 = 0x7f0f04ed;

        public static int restaurantes_refeicoes_n = 0x7f0f04ee;

        public static int restaurantes_registar = 0x7f0f04ef;

        public static int restaurantes_sem_posicao = 0x7f0f04f0;

        public static int restaurantes_sem_refeicoes = 0x7f0f04f1;

        public static int restaurantes_titulo = 0x7f0f04f2;

        public static int restaurantes_ultima = 0x7f0f04f3;

        public static int restaurantes_vazio = 0x7f0f04f4;

        public static int revalidacao_caducada = 0x7f0f04f5;

        public static int revalidacao_cam_caducado = 0x7f0f04f6;

        public static int revalidacao_cam_formacao = 0x7f0f04f7;

        public static int revalidacao_cam_geral = 0x7f0f04f8;

        public static int revalidacao_carta_desde = 0x7f0f04f9;

        public static int revalidacao_carta_desde_nota = 0x7f0f04fa;

        public static int revalidacao_ce20t = 0x7f0f04fb;

        public static int revalidacao_difere = 0x7f0f04fc;

        public static int revalidacao_falta = 0x7f0f04fd;

        public static int revalidacao_fonte = 0x7f0f04fe;

        public static int revalidacao_levar = 0x7f0f04ff;

        public static int revalidacao_levar_psicologica = 0x7f0f0500;

        public static int revalidacao_nascimento = 0x7f0f0501;

        public static int revalidacao_pedir = 0x7f0f0502;

        public static int revalidacao_pela_lei = 0x7f0f0503;

        public static int revalidacao_pode_ja = 0x7f0f0504;

        public static int revalidacao_regime_averbada = 0x7f0f0505;

        public static int revalidacao_regime_habilitacao = 0x7f0f0506;

        public static int revalidacao_regime_idade = 0x7f0f0507;

        public static int revalidacao_seguinte = 0x7f0f0508;

        public static int revalidacao_usar = 0x7f0f0509;

        public static int rodape_a_sincronizar = 0x7f0f050a;

        public static int rodape_local = 0x7f0f050b;

        public static int rodape_nuvem = 0x7f0f050c;

        public static int rodape_por_subir = 0x7f0f050d;

        public static int rodape_sessao = 0x7f0f050e;

        public static int rodape_tacografo = 0x7f0f050f;

        public static int rota_a_calcular = 0x7f0f0510;

        public static int rota_a_ler = 0x7f0f0511;

        public static int rota_a_procurar = 0x7f0f0512;

        public static int rota_abrir_maps = 0x7f0f0513;

        public static int rota_aproximada = 0x7f0f0514;

        public static int rota_credito = 0x7f0f0515;

        public static int rota_demo = 0x7f0f0516;

        public static int rota_desnivel = 0x7f0f0517;

        public static int rota_desnivel_descida = 0x7f0f0518;

        public static int rota_desnivel_descida_agora = 0x7f0f0519;

        public static int rota_desnivel_nota = 0x7f0f051a;

        public static int rota_desnivel_subida = 0x7f0f051b;

        public static int rota_desnivel_subida_agora = 0x7f0f051c;

        public static int rota_desnivel_valor = 0x7f0f051d;

        public static int rota_destino_mapa = 0x7f0f051e;

        public static int rota_erro_desligada = 0x7f0f051f;

        public static int rota_erro_muitas = 0x7f0f0520;

        public static int rota_erro_nao_encontrado = 0x7f0f0521;

        public static int rota_erro_pedido = 0x7f0f0522;

        public static int rota_erro_rede = 0x7f0f0523;

        public static int rota_erro_sem_destino = 0x7f0f0524;

        public static int rota_erro_sem_partida = 0x7f0f0525;

        public static int rota_erro_sem_rota = 0x7f0f0526;

        public static int rota_erro_servico = 0x7f0f0527;

        public static int rota_erro_sessao = 0x7f0f0528;

        public static int rota_etq_adblue = 0x7f0f0529;

        public static int rota_etq_gratis = 0x7f0f052a;

        public static int rota_etq_lugares = 0x7f0f052b;

        public static int rota_etq_outro_sentido = 0x7f0f052c;

        public static int rota_etq_pago = 0x7f0f052d;

        public static int rota_etq_pesados = 0x7f0f052e;

        public static int rota_etq_por_confirmar = 0x7f0f052f;

        public static int rota_etq_sentido = 0x7f0f0530;

        public static int rota_etq_vigiado = 0x7f0f0531;

        public static int rota_faltam = 0x7f0f0532;

        public static int rota_faltam_nota = 0x7f0f0533;

        public static int rota_frente_sub = 0x7f0f0534;

        public static int rota_frente_titulo = 0x7f0f0535;

        public static int rota_frente_vazio = 0x7f0f0536;

        public static int rota_limite_altura = 0x7f0f0537;

        public static int rota_limite_peso = 0x7f0f0538;

        public static int rota_medidas = 0x7f0f0539;

        public static int rota_medidas_adr = 0x7f0f053a;

        public static int rota_paises = 0x7f0f053b;

        public static int rota_parar_chegas = 0x7f0f053c;

        public static int rota_parar_daqui = 0x7f0f053d;

        public static int rota_parar_equipa = 0x7f0f053e;

        public static int rota_parar_fim_dia = 0x7f0f053f;

        public static int rota_parar_fim_ja = 0x7f0f0540;

        public static int rota_parar_fim_repouso = 0x7f0f0541;

        public static int rota_parar_fim_semana = 0x7f0f0542;

        public static int rota_parar_fora_561 = 0x7f0f0543;

        public static int rota_parar_nota = 0x7f0f0544;

        public static int rota_parar_pausa = 0x7f0f0545;

        public static int rota_parar_pausa_ja = 0x7f0f0546;

        public static int rota_parar_pausa_min = 0x7f0f0547;

        public static int rota_parar_sem_areas = 0x7f0f0548;

        public static int rota_parar_titulo = 0x7f0f0549;

        public static int rota_pct = 0x7f0f054a;

        public static int rota_pedida = 0x7f0f054b;

        public static int rota_pendente_a_descer = 0x7f0f054c;

        public static int rota_pendente_a_subir = 0x7f0f054d;

        public static int rota_pendente_daqui = 0x7f0f054e;

        public static int rota_pendente_descida = 0x7f0f054f;

        public static int rota_pendente_faltam = 0x7f0f0550;

        public static int rota_pendente_max = 0x7f0f0551;

        public static int rota_pendente_plano = 0x7f0f0552;

        public static int rota_pendente_subida = 0x7f0f0553;

        public static int rota_pendentes_nota = 0x7f0f0554;

        public static int rota_por_estrada = 0x7f0f0555;

        public static int rota_proibicao = 0x7f0f0556;

        public static int rota_proibicao_agora = 0x7f0f0557;

        public static int rota_proibicao_chegas = 0x7f0f0558;

        public static int rota_proibicao_domingo = 0x7f0f0559;

        public static int rota_proibicao_feriado = 0x7f0f055a;

        public static int rota_proibicao_feriado_regioes = 0x7f0f055b;

        public static int rota_proibicao_quem_DE = 0x7f0f055c;

        public static int rota_proibicao_verao = 0x7f0f055d;

        public static int rota_radar = 0x7f0f055e;

        public static int rota_radar_limite = 0x7f0f055f;

        public static int rota_radar_media = 0x7f0f0560;

        public static int rota_radares_nota = 0x7f0f0561;

        public static int rota_recalcular = 0x7f0f0562;

        public static int rota_sem_conta = 0x7f0f0563;

        public static int rota_sem_mapa = 0x7f0f0564;

        public static int rota_sem_viagem = 0x7f0f0565;

        public static int rota_servico_duche = 0x7f0f0566;

        public static int rota_servico_restaurante = 0x7f0f0567;

        public static int rota_servico_wc = 0x7f0f0568;

        public static int rota_tipo_bascula = 0x7f0f0569;

        public static int rota_tipo_parque = 0x7f0f056a;

        public static int rota_tipo_posto_pesados = 0x7f0f056b;

        public static int rota_tipo_repouso = 0x7f0f056c;

        public static int rota_tipo_servico = 0x7f0f056d;

        public static int rota_titulo = 0x7f0f056e;

        public static int rota_zbe = 0x7f0f056f;

        public static int rota_zbe_sem_nome = 0x7f0f0570;

        public static int rota_zona_perigo = 0x7f0f0571;

        public static int seccao_bebidas = 0x7f0f0573;

        public static int seccao_cabine = 0x7f0f0574;

        public static int seccao_frescos = 0x7f0f0575;

        public static int seccao_frio = 0x7f0f0576;

        public static int seccao_higiene = 0x7f0f0577;

        public static int seccao_mercearia = 0x7f0f0578;

        public static int seccao_outro = 0x7f0f0579;

        public static int seccao_padaria = 0x7f0f057a;

        public static int seguir_atrasado = 0x7f0f057b;

        public static int seguir_compensacao = 0x7f0f057c;

        public static int seguir_fim_dia = 0x7f0f057d;

        public static int seguir_fim_semana = 0x7f0f057e;

        public static int seguir_nota = 0x7f0f057f;

        public static int seguir_pausa = 0x7f0f0580;

        public static int seguir_pausa_completa = 0x7f0f0581;

        public static int seguir_pausa_parte2 = 0x7f0f0582;

        public static int seguir_rd_equipa = 0x7f0f0583;

        public static int seguir_rd_fracionado = 0x7f0f0584;

        public static int seguir_rd_reduzido = 0x7f0f0585;

        public static int seguir_rd_regular = 0x7f0f0586;

        public static int seguir_rs = 0x7f0f0587;

        public static int seguir_titulo = 0x7f0f0588;

        public static int seguir_vazio = 0x7f0f0589;

        public static int semana_a_decorrer = 0x7f0f058b;

        public static int semana_alargadas = 0x7f0f058c;

        public static int semana_alargadas_livres = 0x7f0f058d;

        public static int semana_ate = 0x7f0f058e;

        public static int semana_comp_atraso = 0x7f0f058f;

        public static int semana_comp_devia = 0x7f0f0590;

        public static int semana_comp_esta = 0x7f0f0591;

        public static int semana_comp_nota = 0x7f0f0592;

        public static int semana_comp_nota_par = 0x7f0f0593;

        public static int semana_comp_proxima = 0x7f0f0594;

        public static int semana_comp_titulo = 0x7f0f0595;

        public static int semana_comp_tres = 0x7f0f0596;

        public static int semana_conducao = 0x7f0f0597;

        public static int semana_desde = 0x7f0f0598;

        public static int semana_devia = 0x7f0f0599;

        public static int semana_dia_10h = 0x7f0f059a;

        public static int semana_falta_dia = 0x7f0f059b;

        public static int semana_falta_duas_semanas = 0x7f0f059c;

        public static int semana_falta_seguida = 0x7f0f059d;

        public static int semana_falta_semana = 0x7f0f059e;

        public static int semana_falta_titulo = 0x7f0f059f;

        public static int semana_fora_561 = 0x7f0f05a0;

        public static int semana_jornada = 0x7f0f05a1;

        public static int semana_jornadas = 0x7f0f05a2;

        public static int semana_jornadas_ultimas = 0x7f0f05a3;

        public static int semana_rd_25h = 0x7f0f05a4;

        public static int semana_rd_25h_uso = 0x7f0f05a5;

        public static int semana_rd_em = 0x7f0f05a6;

        public static int semana_rd_minimo = 0x7f0f05a7;

        public static int semana_rd_regular = 0x7f0f05a8;

        public static int semana_reduzidos = 0x7f0f05a9;

        public static int semana_reduzidos_livres = 0x7f0f05aa;

        public static int semana_repouso = 0x7f0f05ab;

        public static int semana_repouso_reduzido = 0x7f0f05ac;

        public static int semana_repousos_titulo = 0x7f0f05ad;

        public static int semana_rs_12dias = 0x7f0f05ae;

        public static int semana_rs_12dias_passou = 0x7f0f05af;

        public static int semana_rs_12dias_perdida = 0x7f0f05b0;

        public static int semana_rs_24h_ate = 0x7f0f05b1;

        public static int semana_rs_apos_12dias = 0x7f0f05b2;

        public static int semana_rs_dois_reduzidos = 0x7f0f05b3;

        public static int semana_rs_em = 0x7f0f05b4;

        public static int semana_rs_minimo = 0x7f0f05b5;

        public static int semana_seguida_noturna = 0x7f0f05b6;

        public static int semana_sem_diario = 0x7f0f05b7;

        public static int semana_sem_semanal = 0x7f0f05b8;

        public static int semana_vazio = 0x7f0f05b9;

        public static int semanas_duas = 0x7f0f05ba;

        public static int semanas_duas_sem_limite = 0x7f0f05bb;

        public static int semanas_esta = 0x7f0f05bc;

        public static int semanas_fonte = 0x7f0f05bd;

        public static int semanas_semana_de = 0x7f0f05be;

        public static int semanas_titulo = 0x7f0f05bf;

        public static int semanas_vazio = 0x7f0f05c0;

        public static int semconta_botao = 0x7f0f05c1;

        public static int semconta_canal = 0x7f0f05c2;

        public static int semconta_notificacao = 0x7f0f05c3;

        public static int semconta_saiu_texto = 0x7f0f05c4;

        public static int semconta_saiu_titulo = 0x7f0f05c5;

        public static int semconta_texto = 0x7f0f05c6;

        public static int semconta_titulo = 0x7f0f05c7;

        public static int servico_passageiros_ocasional = 0x7f0f05c8;

        public static int servico_passageiros_regular = 0x7f0f05c9;

        public static int servico_titulo = 0x7f0f05ca;

        public static int subscrever = 0x7f0f066f;

        public static int sugestao_diario = 0x7f0f05d0;

        public static int sugestao_equipa = 0x7f0f05d1;

        public static int sugestao_fracionado = 0x7f0f05d2;

        public static int sugestao_reduzido = 0x7f0f05d3;

        public static int sugestao_semanal = 0x7f0f05d4;

        public static int sugestao_semanal_compensacao = 0x7f0f05d5;

        public static int tac_ir = 0x7f0f0670;

        public static int taco_a_ler = 0x7f0f05d8;

        public static int taco_ajuda_depois = 0x7f0f05d9;

        public static int taco_ajuda_empresa = 0x7f0f05da;

        public static int taco_ajuda_leitor = 0x7f0f05db;

        public static int taco_ajuda_titulo = 0x7f0f05dc;

        public static int taco_antigo = 0x7f0f05dd;

        public static int taco_app_vazia = 0x7f0f05de;

        public static int taco_arquivo_titulo = 0x7f0f05df;

        public static int taco_batem = 0x7f0f05e0;

        public static int taco_col_app = 0x7f0f05e1;

        public static int taco_col_cartao = 0x7f0f05e2;

        public static int taco_como_tirar = 0x7f0f05e3;

        public static int taco_dados = 0x7f0f05e4;

        public static int taco_de_a = 0x7f0f05e5;

        public static int taco_descarga = 0x7f0f05e6;

        public static int taco_descarga_hoje = 0x7f0f05e7;

        public static int taco_descarga_nota = 0x7f0f05e8;

        public static int taco_descarga_passou = 0x7f0f05e9;

        public static int taco_dias_1 = 0x7f0f05ea;

        public static int taco_dias_n = 0x7f0f05eb;

        public static int taco_diferenca = 0x7f0f05ec;

        public static int taco_diferenca_nada = 0x7f0f05ed;

        public static int taco_e_mais = 0x7f0f05ee;

        public static int taco_erro_camiao = 0x7f0f05ef;

        public static int taco_erro_formato = 0x7f0f05f0;

        public static int taco_erro_sem_dias = 0x7f0f05f1;

        public static int taco_fita_app = 0x7f0f05f2;

        public static int taco_fita_cartao = 0x7f0f05f3;

        public static int taco_importado = 0x7f0f05f4;

        public static int taco_importar = 0x7f0f05f5;

        public static int taco_importar_mesmo = 0x7f0f05f6;

        public static int taco_importar_outro = 0x7f0f05f7;

        public static int taco_nada_marcado = 0x7f0f05f8;

        public static int taco_nada_novo = 0x7f0f05f9;

        public static int taco_nao_batem_1 = 0x7f0f05fa;

        public static int taco_nao_batem_n = 0x7f0f05fb;

        public static int taco_nota_dia = 0x7f0f05fc;

        public static int taco_numero = 0x7f0f05fd;

        public static int taco_outro_texto = 0x7f0f05fe;

        public static int taco_outro_titulo = 0x7f0f05ff;

        public static int taco_sem_cartao = 0x7f0f0600;

        public static int taco_titular = 0x7f0f0601;

        public static int taco_titulo = 0x7f0f0602;

        public static int taco_usado = 0x7f0f0603;

        public static int taco_usar = 0x7f0f0604;

        public static int taco_usar_botao = 0x7f0f0605;

        public static int taco_usar_texto = 0x7f0f0606;

        public static int taco_usar_titulo = 0x7f0f0607;

        public static int taco_validade = 0x7f0f0608;

        public static int taco_validade_guardada = 0x7f0f0609;

        public static int taco_vazio = 0x7f0f060a;

        public static int tema_auto = 0x7f0f060b;

        public static int tema_claro = 0x7f0f060c;

        public static int tema_escuro = 0x7f0f060d;

        public static int terminar_botao = 0x7f0f060f;

        public static int terminar_km_erro = 0x7f0f0610;

        public static int terminar_km_fim = 0x7f0f0611;

        public static int terminar_titulo = 0x7f0f0612;

        public static int tipo_conducao = 0x7f0f0613;

        public static int tipo_dia_baixa = 0x7f0f0614;

        public static int tipo_dia_falta = 0x7f0f0615;

        public static int tipo_dia_feriado = 0x7f0f0616;

        public static int tipo_dia_ferias = 0x7f0f0617;

        public static int tipo_dia_folga = 0x7f0f0618;

        public static int tipo_dia_formacao = 0x7f0f0619;

        public static int tipo_disponibilidade = 0x7f0f061a;

        public static int tipo_outro_trabalho = 0x7f0f061b;

        public static int tipo_pausa = 0x7f0f061c;

        public static int tipo_repouso = 0x7f0f061d;

        public static int topo_perfil = 0x7f0f0620;

        public static int transporte_curto_mercadorias = 0x7f0f0621;

        public static int transporte_curto_passageiros_ocasional = 0x7f0f0622;

        public static int transporte_curto_passageiros_regular = 0x7f0f0623;

        public static int transporte_mercadorias = 0x7f0f0624;

        public static int transporte_passageiros = 0x7f0f0625;

        public static int transporte_passageiros_ocasional = 0x7f0f0626;

        public static int transporte_passageiros_regular = 0x7f0f0627;

        public static int un_dia = 0x7f0f0628;

        public static int un_dias = 0x7f0f0629;

        public static int validades_caducou = 0x7f0f062a;

        public static int validades_faltam = 0x7f0f062b;

        public static int validades_ok = 0x7f0f062c;

        public static int validades_pode_revalidar = 0x7f0f062d;

        public static int validades_sem_data = 0x7f0f062e;

        public static int validades_titulo = 0x7f0f062f;

        public static int validades_toca = 0x7f0f0630;

        public static int velocidade_autorizada = 0x7f0f0631;

        public static int velocidade_canal = 0x7f0f0632;

        public static int velocidade_nota = 0x7f0f0633;

        public static int velocidade_perfil = 0x7f0f0634;

        public static int velocidade_texto = 0x7f0f0635;

        public static int velocidade_titulo = 0x7f0f0636;

        public static int velocimetro_limite = 0x7f0f0637;

        public static int velocimetro_unidade = 0x7f0f0638;

        public static int viagem_a_seguir = 0x7f0f0639;

        public static int viagem_a_seguir_nota = 0x7f0f063a;

        public static int viagem_adr = 0x7f0f063b;

        public static int viagem_chegada = 0x7f0f063c;

        public static int viagem_chegada_nota = 0x7f0f063d;

        public static int viagem_chegada_nota_fora561 = 0x7f0f063e;

        public static int viagem_cliente_carga = 0x7f0f063f;

        public static int viagem_cliente_descarga = 0x7f0f0640;

        public static int viagem_cliente_paragem = 0x7f0f0641;

        public static int viagem_clientes = 0x7f0f0642;

        public static int viagem_clientes_passageiros = 0x7f0f0643;

        public static int viagem_conduzido = 0x7f0f0644;

        public static int viagem_dados = 0x7f0f0645;

        public static int viagem_depois_descarga = 0x7f0f0646;

        public static int viagem_depois_fim_servico = 0x7f0f0647;

        public static int viagem_descarga = 0x7f0f0648;

        public static int viagem_documentos = 0x7f0f0649;

        public static int viagem_documentos_vazio = 0x7f0f064a;

        public static int viagem_documentos_vazio_passageiros = 0x7f0f064b;

        public static int viagem_documentos_vazio_regular = 0x7f0f064c;

        public static int viagem_editar = 0x7f0f064d;

        public static int viagem_em_curso = 0x7f0f064e;

        public static int viagem_feito_aviso = 0x7f0f064f;

        public static int viagem_fim_servico = 0x7f0f0650;

        public static int viagem_folhas_56 = 0x7f0f0651;

        public static int viagem_folhas_56_nota = 0x7f0f0652;

        public static int viagem_juntar_documento = 0x7f0f0653;

        public static int viagem_marcar_feito = 0x7f0f0654;

        public static int viagem_matricula = 0x7f0f0655;

        public static int viagem_matricula_reboque = 0x7f0f0656;

        public static int viagem_matricula_trator = 0x7f0f0657;

        public static int viagem_mercadoria = 0x7f0f0658;

        public static int viagem_mercadoria_dica = 0x7f0f0659;

        public static int viagem_nova = 0x7f0f065a;

        public static int viagem_partida = 0x7f0f065b;

        public static int viagem_referencia = 0x7f0f065c;

        public static int viagem_regresso = 0x7f0f065d;

        public static int viagem_rota = 0x7f0f065e;

        public static int viagem_rota_passageiros = 0x7f0f065f;

        public static int viagem_sem = 0x7f0f0660;

        public static int viagem_sem_folha = 0x7f0f0661;

        public static int viagem_servico_no_agora = 0x7f0f0662;

        public static int viagem_temperatura = 0x7f0f0663;

        public static int viagem_temperatura_dica = 0x7f0f0664;

        public static int viagem_terminar = 0x7f0f0665;

        public static int viagem_tipo_perfil = 0x7f0f0666;

        public static int viagem_titulo = 0x7f0f0667;

        public static int viagem_valor = 0x7f0f0668;

        public static int viagem_valor_nota = 0x7f0f0669;

        public static int widget_descricao = 0x7f0f066a;

        public static int widget_nome = 0x7f0f066b;
    }

    public static final class style {
        private style() {}

        public static int Theme_Welvoto = 0x7f100115;
    }

    public static final class xml {
        private xml() {}

        public static int automotive_app_desc = 0x7f120000;

        public static int ficheiros = 0x7f120001;

        public static int locales_config = 0x7f120002;

        public static int widget_tempos = 0x7f120003;
    }
}
